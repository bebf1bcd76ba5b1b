#!/usr/bin/env bash
# Android resource step of the Maven build (no Android Gradle plugin here).
#   main: unzips the AARs that Maven copied to target/aar/main, puts their classes into
#         target/classes, runs Debian's aapt over the app's and the AARs' resources to make
#         target/resources.ap_ and the R classes, and builds the native ecglib stand-in.
#   test: unzips the test-only AARs (androidx.test) into target/test-classes.
# Env: TARGET (Maven's build directory), FRAMEWORK_RES, EXTRA_PACKAGES, JAVA_HOME.
set -euo pipefail
cd "$(dirname "$0")/.."
mode="$1"
target="${TARGET:-target}"

unpack() { # $1 aar dir, $2 classes dir
  local aar name dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$1/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || true; fi
    done
  done
}

if [ "$mode" = test ]; then
  mkdir -p "$target/test-classes"
  unpack "$target/aar/test" "$target/test-classes"
  exit 0
fi

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"
unpack "$target/aar/main" "$target/classes"

res_args=(-S src/main/res)
packages="$EXTRA_PACKAGES"
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 10 knows no aapt2-only <id name=".."/> in values files.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res_args+=(-S "${dir%/}/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    packages="$packages:$pkg"
  fi
done
asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

if [ -d stubs/ecglib ] && ls stubs/ecglib/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$target/native/libecglib.so" stubs/ecglib/*.c -lm
fi
