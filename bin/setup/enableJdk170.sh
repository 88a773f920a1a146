#!/bin/sh
# Fits the installation to the running JDK 17 (Bootstrapper runs this when java.version changes):
# ClassPatcher copies the program's getTreeLock into this JDK's java.awt.Component and writes it
# to lib/boot/java/awt/Component.class, which bin/jvm.args patches into java.desktop.
HOME_DIR=$(cd "$(dirname "$0")/../.." && pwd) || exit 1
cd "$HOME_DIR" || exit 1
JAVA=java
if [ -n "$JAVA_HOME" ]; then JAVA="$JAVA_HOME/bin/java"; fi
# the JDK's own class must be read, not the one patched for an earlier JDK
rm -f lib/boot/java/awt/Component.class
exec "$JAVA" @bin/jvm.args -Dajaxswing.home="$HOME_DIR" -Dcom.syveza.home="$HOME_DIR" com.syveza.core.ClassPatcher
