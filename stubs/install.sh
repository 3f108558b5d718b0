#!/bin/bash
# Installs the stand-ins of stubs/ at the absolute paths the programs name (run as root;
# idempotent). The admin store's data is copied once to /var/opt/SUNWut/utadmin.data.
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
mkdir -p /etc/opt/SUNWut/basedir/lib /opt/SUNWut/lib /var/opt/SUNWut/tmp/pipes
for cmd in utprodinfo utguiauth; do
    ln -sf "$stubs/bin/$cmd" /etc/opt/SUNWut/basedir/lib/$cmd
done
ln -sf "$stubs/bin/utguiauth" /opt/SUNWut/lib/utguiauth
[ -f /var/opt/SUNWut/utadmin.data ] || cp "$stubs/utadmin.data" /var/opt/SUNWut/utadmin.data
echo "datafile=/var/opt/SUNWut/utadmin.data" > /etc/opt/SUNWut/utadmin.conf
