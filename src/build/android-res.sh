#!/usr/bin/env bash
# Runs in generate-sources. Inputs:
#   $1 basedir, $2 build dir, $3 framework resources aapt links against (Debian's framework-res.apk)
#   target/aar/*.aar  (copied by maven-dependency-plugin:copy-dependencies, includeTypes=aar)
# Outputs:
#   target/generated-sources/r/**   R.java for the app package and for every AAR package
#   target/resources.ap_            compiled resources + binary manifest + assets (Robolectric)
set -euo pipefail
basedir=$1
out=$2
framework=$3
aar=$out/aar
gen=$out/generated-sources/r
mkdir -p "$gen"

res_args=(-S "$basedir/src/main/res")
pkgs=()
for f in "$aar"/*.aar; do
  [ -f "$f" ] || continue
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # <id name="x"/> is aapt2-only syntax; Debian's aapt (v1) wants <item type="id" name="x"/>
    # and it reads a format on an android: attribute as a second definition of it
    for v in "$d"/res/values*/*.xml; do
      [ -f "$v" ] && sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$v"
    done
    # aapt (v1) resolves @id/x only once x is declared: a layout naming a later view needs @+id/x
    for l in "$d"/res/layout*/*.xml; do
      [ -f "$l" ] && sed -i -e 's#="@id/#="@+id/#g' "$l"
    done
    touch "$d"
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && pkgs+=("$p")
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$gen" "${extra[@]}" \
  -F "$out/resources.ap_"

# The native library the app loads (a stand-in from stubs/native), on java.library.path for the tests
mkdir -p "$out/native"
cc -shared -fPIC -o "$out/native/libempcomm-combined.so" "$basedir/stubs/native/empcomm-combined.c"
