# Builds R (the app's and each library's) and the resources apk Robolectric reads, with Debian's aapt.
# Unpacks every AAR of target/aar: its classes.jar into target/classes, its res/ to aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aars; mkdir -p $T/aars $T/classes $T/generated-sources/r
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); mkdir -p $T/aars/$n; (cd $T/aars/$n && unzip -q -o ../../aar/$n.aar)
  [ -f $T/aars/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../aars/$n/classes.jar -x 'META-INF/*')
  case $n in support-*|recyclerview-v7*|viewpager-28*|customview-28*|coordinatorlayout-28*|design-28*|appcompat-v7*|viewmodel-1*) continue;; esac
  if [ -d $T/aars/$n/res ]; then
    S="$S -S $T/aars/$n/res"; P="$P:$(grep -o 'package="[^"]*"' $T/aars/$n/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
