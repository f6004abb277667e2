#!/bin/bash
# Build step run by maven-antrun-plugin (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar-main and target/aar-test, expands their jars into
# the class folders, then runs Debian's aapt to make R (the app, the library and every AAR with
# resources) and the resources apk that Robolectric loads.
set -e
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for a in $(ls $T/aar-$kind/*.aar 2>/dev/null | sort); do
        d=$T/aar-x/$kind/$(basename $a .aar)
        [ -f $d/.done ] && [ $d/.done -nt $a ] && [ -d $out/android ] && continue
        rm -rf $d; mkdir -p $d
        unzip -qo $a -d $d
        for j in $d/classes.jar $d/libs/*.jar; do
            [ -f $j ] && { unzip -qo $j -d $out -x 'META-INF/*' || [ $? = 11 ]; }
        done
        touch $d/.done
    done
done
res=""; pkgs="com.dranetec.lib"
for d in $(ls -d $T/aar-x/main/* | sort); do
    [ -d $d/res ] && res="$res -S $d/res"
    if [ -s $d/R.txt ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I $FW -S src/main/res $res \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $pkgs
