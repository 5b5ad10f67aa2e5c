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
# A certificate for the replacement server's HTTPS listener (the API, web and WeChat pay hosts) and a truststore holding it for the test JVM.
if [ ! -f target/stub-trust.p12 ]; then
  keytool -genkeypair -keystore target/stub-https.p12 -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=api.mch.weixin.qq.com -ext SAN=dns:api.mch.weixin.qq.com,dns:api.v1.mall.example,dns:www.mall.example 2>target/keytool.log
  keytool -exportcert -keystore target/stub-https.p12 -storepass changeit -alias stub -file target/stub-https.cer 2>>target/keytool.log
  keytool -importcert -noprompt -keystore target/stub-trust.p12 -storetype PKCS12 -storepass changeit -alias stub -file target/stub-https.cer >>target/keytool.log 2>&1
fi
