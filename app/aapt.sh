#!/bin/sh
# Unpacks the .aar libraries and makes R.java + the resource apk for the app and each library package.
set -e
cd ../libs/target/aar
mkdir -p jars
extra=""; res=""
for a in *.aar; do
  n=${a%.aar}; [ -d $n ] || (mkdir -p $n && cd $n && jar xf ../$a)
  [ -f $n/classes.jar ] && cp $n/classes.jar jars/$n.jar
  if [ -d $n/res ] && [ -n "$(ls $n/res)" ]; then
    res="$res -S ../libs/target/aar/$n/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml | head -1)
    extra="$extra:$pkg"
  fi
done
cd ../../../app
mkdir -p target/generated-sources/r target/classes/com/android/tools
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages ${extra#:} -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\nandroid_custom_package=com.solsano.mlyx\n' "$PWD" "$PWD" > target/classes/com/android/tools/test_config.properties
