#!/bin/bash
# Builds the JNI stand-ins of stubs/native into target/native. $1: the JDK home.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/native
for c in stubs/native/*.c; do
    name=$(basename "$c" .c)
    gcc -shared -fPIC -Wall -I"$1/include" -I"$1/include/linux" -o "target/native/lib$name.so" "$c"
done
