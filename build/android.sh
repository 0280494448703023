#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR dependency on the
# class path (target/classes, test ones in target/test-classes), remaps zoomage's androidx
# references onto the support library, and has aapt compile the app's resources with the
# libraries' into R classes and the resource package that Robolectric loads.
set -euo pipefail
framework_res=$1
asm_classpath=$2
t=target
rm -rf "$t/aars/x" && mkdir -p "$t/aars/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # aar, destination of its classes
  local dir="$t/aars/x/$(basename "$1" .aar)"
  mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  done
}

res_args=() packages=()
for aar in "$t"/aars/main/*.aar; do
  unpack "$aar" "$t/classes"
  dir="$t/aars/x/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/aars/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done

java -cp "$asm_classpath" build/Remap.java "$t/classes/com/jsibbold/zoomage"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework_res" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/app.ap_"
