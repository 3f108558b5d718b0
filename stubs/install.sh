#!/bin/bash
# Installs the stand-ins of stubs/ at the absolute paths the programs name (run as root;
# idempotent). The admin store's data is reset from stubs/utadmin.data.
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
mkdir -p /etc/opt/SUNWut/basedir/lib /opt/SUNWut/lib /var/opt/SUNWut/tmp/pipes /var/opt/SUNWut/user_session \
    /var/opt/SUNWut/log
for cmd in utprodinfo utguiauth utxprop; do
    ln -sf "$stubs/bin/$cmd" /etc/opt/SUNWut/basedir/lib/$cmd
done
ln -sf "$stubs/bin/utguiauth" /opt/SUNWut/lib/utguiauth
cp "$stubs/utadmin.data" /var/opt/SUNWut/utadmin.data
echo "datafile=/var/opt/SUNWut/utadmin.data" > /etc/opt/SUNWut/utadmin.conf
while read -r name port; do
    grep -qE "^$name[[:space:]]+$port" /etc/services || printf '%s\t%s\n' "$name" "$port" >> /etc/services
done <<'END'
utauthd-cb 7010/tcp
utservices-low 40000/udp
utservices-high 42000/udp
END
