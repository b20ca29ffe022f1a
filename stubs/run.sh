#!/usr/bin/env bash
# Starts the app in MicroEmulator's phone window, with the stand-ins of stubs/: the web service
# stand-in on localhost (account demo / secret) and the phone's HTTP connection and camera.
# Record stores are kept between starts (MicroEmulator's --rms file, under ~/.microemulator).
set -e
cd "$(dirname "$0")/.."
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
mkdir -p target/service/uploads target/service/images
java -cp "$CP" standin.Service target/service/uploads target/service/images demo:secret &
trap 'kill $!' EXIT
java -cp "$CP" org.microemu.app.Main --rms file --quit --device standin.Device --impl standin.Phone la.pandora.mobile.midlet.ZannelLiteMIDlet
