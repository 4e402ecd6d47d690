#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the classpath and has
# aapt make the resource package and R for the app and every library package.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res=''
pkgs=''
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename $f .aar)
  mkdir -p $d
  unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -x 'META-INF/*' -d $t/classes; fi
  if [ -d $d/res ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/resources.ap_ -J $t/gen --extra-packages ${pkgs#:}
