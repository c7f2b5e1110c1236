package com.calvoria.android.application.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import javax.annotation.processing.Generated;

@Generated("dagger.hilt.android.processor.internal.androidentrypoint.InjectedByHiltProcessor")
@OriginatingElement(
    topLevelClass = Calvoria.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface Calvoria_GeneratedInjector {
  void injectCalvoria(Calvoria calvoria);
}
