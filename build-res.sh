#!/bin/sh
# Called by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, makes their res readable by Debian's aapt v1 and its API 29 framework-res.apk, runs
# aapt for R.java and the resource apk, unpacks the AARs' classes and tells Robolectric where all is.
set -e
export A=$PWD/target/aar; T=$PWD/target R=$PWD/target/generated-sources/r
rm -rf "$A/x" "$A/xt" "$R" && mkdir -p "$A/x" "$A/xt" "$R" "$T/classes" "$T/test-classes/com/android/tools"
pkgs=
for f in "$A"/main/*.aar; do
  d=$A/x/$(basename "$f" .aar) && unzip -qo "$f" -d "$d"
  [ -s "$d/R.txt" ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
for f in "$A"/test/*.aar; do unzip -qo "$f" -d "$A/xt/$(basename "$f" .aar)"; done
find "$A/x" -type d -path '*/res/*-v[34]?' -prune -exec rm -rf {} +
# aapt2-only forms: <id>, "@id/" before its declaration, % dimens, android:lStar, formats on
# android: attrs, <macro> (each use inlined)
find "$A/x" -path '*/res/*/*.xml' | xargs perl -i -pe '
  BEGIN { for (glob "$ENV{A}/x/*/res/values/values.xml") { open F, $_; while (<F>) { $m{$1} = $2 if /<macro name="([^"]+)">(.*)<\/macro>/ } } }
  s/\@macro\/([\w.]+)/$m{$1}/g; $_ = "" if /<macro name=/;
  if ($ARGV =~ m{/values[^/]*/}) {
    s/<id name=/<item type="id" name=/g;
    s{<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
    s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
    s/<attr format="[^"]*" name="android:/<attr name="android:/g;
    s/(<attr name="android:\w+") format="[^"]*"/$1/g;
  } else { s{"\@id/}{"\@+id/}g }'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  $(for d in $(ls -d "$A"/x/*/res | sort); do echo "-S $d"; done) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
find "$R" -name R.java | xargs perl -0 -i -pe 's{/\*\*.*?\*/}{}gs'
for j in "$A"/x/*/classes.jar "$A"/x/*/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x META-INF/MANIFEST.MF 'META-INF/versions/*' module-info.class; done
for j in "$A"/xt/*/classes.jar; do unzip -qqo "$j" -d "$T/test-classes" -x META-INF/MANIFEST.MF 'META-INF/versions/*' module-info.class; done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalroria.myai\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
