#!/usr/bin/env bash
# Makes R for the app and for each AAR with resources (Debian's aapt), the resource APK that
# Robolectric reads, and Robolectric's test_config.properties.
# Each AAR is unpacked beside itself and its classes.jar into the classes folder.
# Arguments: the folder of the AARs, the folder for R's sources, the build folder, the classes folder.
set -euo pipefail
aars=$1 rdir=$2 target=$3 classes=$4
cd "$(dirname "$0")/.."
res_args=() packages=()
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      # exit code 11: the jar has no manifest to leave out
      unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
    fi
    [ ! -d "$dir/res" ] || python3 build/aapt1-res.py "$dir/res"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview.R is one of the app's own files
    [ "$package" = androidx.cardview ] || packages+=("$package")
  fi
done
mkdir -p "$rdir" "$target/test-config/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$rdir" -F "$target/resources.ap_"
# Android 10's framework has no android:lStar; the styleable index reads the library's own lStar
find "$rdir" -name R.java -exec sed -i -E \
  's/(int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.calvoria.android.application
PROPS
