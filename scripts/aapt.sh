#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts each unpacked AAR's classes on the class
# path (target/classes) and lets Debian's aapt make every R class and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r
res=() pkgs=()
for f in $out/aar-files/*.aar; do
  d=$out/aars/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done
for aar in $out/aars/*/; do
  name=$(basename "$aar")
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $out/classes -x 'META-INF/*' 2>/dev/null || true
  for lib in "$aar"libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $out/classes -x 'META-INF/*' 2>/dev/null || true; done
  # support-compat's resources clash with androidx.core's; only its classes are wanted
  case $name in support-compat*) continue;; esac
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(iot.moershu.com.commonlib iot.moershu.com.datalib iot.moershu.com.devicelib iot.moershu.com.pairingnetlib
       iot.moershu.com.userlib com.velrivik.lib.tsmart com.velrivik.lib.tsmart.tcp com.xb.viewlib)
extra=$(IFS=:; echo "${pkgs[*]}")
# assets: the app's own, plus pdf.js for assets/pdfjs/web/viewer.html from npm's pdfjs-dist (the
# served package, fetched once into target/ rather than kept in the repo)
pdfjs=$out/pdfjs/package/legacy/build
if [ ! -f $pdfjs/pdf.worker.min.js ]; then
  mkdir -p $out/pdfjs
  (cd $out/pdfjs && npm pack -q pdfjs-dist@2.16.105 >/dev/null && tar xzf pdfjs-dist-2.16.105.tgz \
    package/legacy/build/pdf.min.js package/legacy/build/pdf.worker.min.js)
fi
rm -rf $out/assets && mkdir -p $out/assets/pdfjs/build
cp -r src/main/assets/. $out/assets/ && cp $pdfjs/pdf.min.js $pdfjs/pdf.worker.min.js $out/assets/pdfjs/build/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -A $out/assets -F $out/resources.ap_ --extra-packages "$extra"
