#!/usr/bin/env bash
# Unpacks the support library's AARs, puts their classes on the class path, runs Debian's aapt
# over src/main/res and the AARs' res/ folders (R.java and the binary resource package), and
# writes the file through which Robolectric finds the manifest and the resources.
# Called by the build (pom.xml, generate-sources): android-resources.sh BASEDIR BUILD_DIR FRAMEWORK_RES
set -euo pipefail
base=$1; build=$2; framework=$3
manifest=$base/src/main/AndroidManifest.xml
mkdir -p "$build/aar" "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"

unpack() { # $1 folder of .aar files, $2 where their classes go
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir=$build/aar/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # an AAR with no classes has an empty classes.jar: unzip's 11, "nothing matched", is no error
        if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
      done
      touch "$dir/.done"
    fi
  done
}
unpack "$build/aars" "$build/classes"
unpack "$build/test-aars" "$build/test-classes"

res_args=(-S "$base/src/main/res"); packages=()
for dir in "$build"/aar/*/; do
  [ -d "$dir/res" ] && [ -f "$build/aars/$(basename "$dir").aar" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

apk=$build/resources.ap_
if [ ! -f "$apk" ] || [ -n "$(find "$base/src/main/res" "$manifest" "$base/src/main/assets" -newer "$apk" 2>/dev/null | head -1)" ]; then
  assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
  rm -rf "$build/generated-sources/r"; mkdir -p "$build/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework" \
    "${res_args[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$build/generated-sources/r" -F "$apk"
fi

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=com.hm
PROPS
