#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
# Maven resolves AARs but puts none on a class path, so this script
#  1. unpacks every AAR listed by dependency:build-classpath (aars-main.txt / aars-test.txt),
#  2. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs) - both directories are on Maven's class paths,
#  3. compiles src/main/res together with every AAR's res/ with aapt (v1) against the
#     API-29 framework-res.apk, writing R.java for the app package and for every library
#     package (--extra-packages) and the binary resource APK that Robolectric loads.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
: "${GEN:?}" "${MANIFEST:?}" "${RES:?}" "${FRAMEWORK_RES:?}" "${CLASSES:?}" "${TEST_CLASSES:?}"
ASSETS=${ASSETS:-}
SRC=${SRC:-$(dirname "$MANIFEST")/java}
AAPT=${AAPT:-aapt}

for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "android-aars.sh: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-aars.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$GEN/aar" "$GEN/r" "$GEN/assets" "$GEN/resources.ap_"
mkdir -p "$GEN/aar" "$GEN/r" "$GEN/assets" "$CLASSES" "$TEST_CLASSES"

list() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(list "$GEN/aars-main.txt")
mapfile -t ALL_AARS < <(list "$GEN/aars-test.txt")

unpack() {            # $1 = .aar file; prints the directory it was unpacked to
  local dir="$GEN/aar/$(basename "$1" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"; }
  echo "$dir"
}
extract_classes() {   # $1 = unpacked AAR dir, $2 = class output directory
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

aapt1_compat() {      # $1 = res dir; rewrite AAPT2-only syntax that aapt v1 rejects
  # resources for API 30+ (values-v31, ...) reference framework ids that API-29 lacks: drop them
  find "$1" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # AAPT2 creates ids on first reference; aapt v1 wants "@+id/" when it isn't declared yet
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
}

res_args=(-S "$RES")
pkgs=()
declare -A is_main=()
for aar in "${MAIN_AARS[@]}"; do
  is_main[$aar]=1
  dir=$(unpack "$aar")
  extract_classes "$dir" "$CLASSES"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt1_compat "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then        # the library's code reads fields of its own R class
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # the app keeps its own committed androidx.cardview.R (src/main/java), compiled as it is
    [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$GEN/assets/"; fi
done
for aar in "${ALL_AARS[@]}"; do      # test-only AARs: classes only
  [ -n "${is_main[$aar]:-}" ] && continue
  extract_classes "$(unpack "$aar")" "$TEST_CLASSES"
done
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then cp -r "$ASSETS/." "$GEN/assets/"; fi
cp "$MANIFEST" "$GEN/AndroidManifest.xml"

extra=$(IFS=:; echo "${pkgs[*]}")
echo "aapt: ${#MAIN_AARS[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for app + ${#pkgs[@]} library packages"
"$AAPT" package -f --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" -A "$GEN/assets" -I "$FRAMEWORK_RES" \
  -m -J "$GEN/r" --extra-packages "$extra" \
  -F "$GEN/resources.ap_"
