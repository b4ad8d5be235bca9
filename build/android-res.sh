#!/bin/sh
# Run by the pom (antrun, generate-sources) after copy-dependencies has put the AARs in target/aars
# and target/test-aars. Unpacks them, makes R.java + target/resources.ap_ with aapt v1, and puts the
# AARs' classes in target/classes (test AARs' in target/test-classes) so javac, kotlinc and tests see them.
set -e
t=${1:-target}
rm -rf $t/aar $t/classes $t/test-classes && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
for a in $t/aars/*.aar $t/test-aars/*.aar; do
  d=$t/aar/$(basename $(dirname $a))/$(basename $a .aar)
  mkdir -p $d && unzip -qo $a -d $d
  case $a in $t/test-aars/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
done
# aapt v1 does not know <id name="x"/> (newer AARs): make it <item type="id" name="x"/>
sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $t/aar/aars/*/res/values/values.xml
libres=$(for d in $t/aar/aars/*/res; do [ -d $d ] && printf -- '-S %s ' $d; done)
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/aars/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $libres \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $pkgs
