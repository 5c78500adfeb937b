#!/usr/bin/env bash
# Builds the stand-in native library libtalk.so (stubs/talk/talk.c, standing in for the intercom's
# SIP library) with gcc for the machine this runs on (x86_64 or aarch64); given a C file and a
# library name, another stand-in library the same way (stubs/gif: the GIF decoder).
#   usage: build.sh OUT_DIR [SRC.c LIBNAME]   -> OUT_DIR/libtalk.so, or OUT_DIR/libLIBNAME.so
# The JNI headers come from the JDK of the javac on PATH ($JAVA_HOME/include and include/linux),
# or from $JAVA_HOME when javac is not on PATH.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="${1:?usage: build.sh OUT_DIR}"

if command -v javac >/dev/null 2>&1; then
    java_home="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
else
    java_home="${JAVA_HOME:?javac is not on PATH and JAVA_HOME is not set}"
fi
if [ ! -f "$java_home/include/jni.h" ] || [ ! -f "$java_home/include/linux/jni_md.h" ]; then
    echo "build.sh: no JNI headers under $java_home/include (a JDK, not a JRE, is needed)" >&2
    exit 1
fi

case "$(uname -m)" in
    x86_64|amd64|aarch64|arm64) ;;
    *) echo "build.sh: note: building for $(uname -m), which is neither x86_64 nor aarch64" >&2 ;;
esac

mkdir -p "$out"
src="${2:-$here/talk.c}"
lib="$out/lib${3:-talk}.so"
# Rebuild only when the source or this script is newer than the library.
if [ -f "$lib" ] && [ "$lib" -nt "$src" ] && [ "$lib" -nt "${BASH_SOURCE[0]}" ]; then
    exit 0
fi
gcc -shared -fPIC -O2 -Wall -Wextra -std=gnu11 \
    -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$lib.tmp" "$src" -pthread
mv -f "$lib.tmp" "$lib"
echo "build.sh: built $lib for $(uname -m)"
