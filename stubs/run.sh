#!/usr/bin/env bash
# Runs Client on the given unit files against the stand-ins: s3proxy for S3
# and stubs/WorkServer.java for the work-unit server. Tiles land in target/s3.
set -e
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt):stubs
mkdir -p target/s3/mt{0,1,2,3}.contours.example
java -cp target/classes stubs/WorkServer.java 9441 "$@" &
java -cp "$CP" org.gaul.s3proxy.Main --properties stubs/s3proxy.properties &
S3=$!
trap 'kill $S3' EXIT
until (echo >/dev/tcp/localhost/9440) 2>/dev/null; do sleep 0.5; done
until ss -ltn | grep -q :9441; do sleep 0.5; done
java -cp "$CP" uk.me.jstott.contour.consumer.Client stubs/consumer.properties
wait %1
