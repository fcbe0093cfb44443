#!/bin/bash
# Generates the gobind glue for the Go package RalsaLix and builds target/lib/libgojni.so for
# this machine (not Android); Maven runs it before compiling. gobind's Java runtime classes
# (go.Seq, go.Universe, go.error) land in target/generated-sources/gobind.
set -e
cd "$(dirname "$0")"
out=target/gobind
rm -rf $out target/generated-sources/gobind
go tool gobind -lang=go,java -outdir=$out RalsaLix
mkdir -p target/generated-sources/gobind target/lib
mv $out/java/go target/generated-sources/gobind/
cd $out/src/gobind
# The Go build skips *_android files on Linux; the Java package class here is RalsaLix_2.
for f in *_android.c *_android.go; do
  sed -e 's#RalsaLix_RalsaLix_#RalsaLix_RalsaLix_12_#; s#"RalsaLix/RalsaLix\$#"RalsaLix/RalsaLix_2$#' "$f" > "${f/_android/_jni}"
  rm "$f"
done
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
liblog=/usr/lib/$(gcc -print-multiarch)/android
CGO_ENABLED=1 CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$java_home/include -I$java_home/include/linux -I/usr/include/android" \
  CGO_LDFLAGS="-L$liblog -Wl,-rpath,$liblog" go build -buildmode=c-shared -o ../../../lib/libgojni.so .
