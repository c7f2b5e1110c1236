package com.calvoria.android.application.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import javax.annotation.processing.Generated;

@Generated("dagger.hilt.android.processor.internal.androidentrypoint.InjectedByHiltProcessor")
@OriginatingElement(
    topLevelClass = CreateKeyAndCertificateActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CreateKeyAndCertificateActivity_GeneratedInjector {
  void injectCreateKeyAndCertificateActivity(CreateKeyAndCertificateActivity createKeyAndCertificateActivity);
}
