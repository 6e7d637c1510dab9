#!/usr/bin/env bash
# 构建步骤（Maven 的 generate-sources 阶段调用）：
# 解包依赖里的 AAR（classes.jar 进 target/classes，res 交给 aapt），用 Debian 的 aapt 生成 R 与资源包，
# 再写出 Robolectric 读取的 test_config.properties。
set -eu
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
jars=()
IFS=: read -ra deps < $T/deps.txt || true
for f in "${deps[@]}"; do
  case "$f" in
    *.aar)
      d=$T/aar/$(basename "$f" .aar)
      if [ ! -f "$d/.done" ]; then
        rm -rf "$d"; mkdir -p "$d"
        unzip -q -o "$f" -d "$d"
        # Debian 的 aapt 不认识 <id name="x"/>
        find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        # support 与 android.arch 的类只为 Glide：不覆盖 androidx 的同名类
        case "$f" in */com/android/support/*|*/android/arch/*) o=-n;; *) o=-o;; esac
        [ -f "$d/classes.jar" ] && unzip -q $o "$d/classes.jar" -d $T/classes
        touch "$d/.done"
      fi
      # support 与 android.arch 只为 Glide 的重载（编译）与类校验（运行），不带资源
      case "$f" in */com/android/support/*|*/android/arch/*) continue;; esac
      if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi;;
    *) jars+=("$f");;
  esac
done
(IFS=:; echo "${jars[*]}:$PWD/$T/classes") > $T/cp.txt
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -I $FW --extra-packages "$extra" -F $T/driver.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/driver.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.zalmelio.driver
EOT
