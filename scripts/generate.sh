#!/bin/sh
# Run by Maven in generate-sources: unpacks the viewpagerindicator apklib and the classes of the
# androidx.test:monitor AAR, then makes R and the resource apk with Debian's aapt.
# Arguments: the local Maven repository, the build directory.
set -e
repo=$1
out=$2
mkdir -p "$out/apklib" "$out/monitor" "$out/generated-sources/r"
(cd "$out/apklib" && jar xf "$repo/com/viewpagerindicator/library/2.4.1/library-2.4.1.apklib")
# The app uses CirclePageIndicator only; IcsLinearLayout (and the two indicators on it) does
# not compile against API 35.
rm -f "$out/apklib/src/com/viewpagerindicator/IcsLinearLayout.java" \
      "$out/apklib/src/com/viewpagerindicator/TabPageIndicator.java" \
      "$out/apklib/src/com/viewpagerindicator/IconPageIndicator.java"
(cd "$out/monitor" && jar xf "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
aapt package -f -m --auto-add-overlay --extra-packages com.viewpagerindicator \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$out/apklib/res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
