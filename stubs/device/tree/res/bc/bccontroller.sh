#!/bin/sh
# Stand-in for the kernel's controller script (phone stand-in, see stubs/device/run).
# It answers each subcommand the app calls from the files of this tree, changes the tree where
# the kernel would change itself, and logs what cannot happen here (reboot, wipe, ...) to
# /res/bc/stub/actions.log.

STUB=/res/bc/stub
CPUFREQ=/sys/devices/system/cpu/cpu0/cpufreq
GOVERNORS=/sys/devices/system/cpu/cpufreq
GPU_CLOCK=/sys/class/misc/gpu_clock_control/gpu_control
GPU_VOLT=/sys/class/misc/gpu_voltage_control/gpu_control

log_action() { echo "$(date '+%d.%m.%Y %H:%M:%S') $*" >> $STUB/actions.log; }

# the numbers of a node, one per line
numbers() { busybox cat "$1" | tr -c '0-9\n-' ' ' | tr -s ' ' '\n' | grep -v '^$'; }

# print "$2" as many times as the node $1 has table rows (every second number is a value)
repeat_per_row() { rows=$(( $(numbers "$1" | wc -l) / 2 )); i=0; out=""
	while [ $i -lt $rows ]; do out="$out$2 "; i=$((i + 1)); done; echo $out; }

# load or unload the kernel modules named by a switch of the app
modules_of() { case "$1" in cifs) echo cifs;; nfs) echo nfs;; xbox) echo xpad;; usb_ethernet) echo asix;;
	exfat) echo "exfat_core exfat_fs";; ntfs) echo ntfs;; esac; }
apply_module() { for m in $(modules_of "$1"); do grep -v "^$m " $STUB/modules > $STUB/modules.tmp
	[ "$2" = 1 ] && echo "$m 100000 0" >> $STUB/modules.tmp
	mv $STUB/modules.tmp $STUB/modules; done; }

# the tunables of a governor profile (name~value list)
governor_profile_values() { case "$1" in
	*battery\ extreme) echo "sampling_rate~200000 up_threshold~98 freq_step~10";;
	*battery) echo "sampling_rate~100000 up_threshold~95 freq_step~20";;
	*optimal) echo "sampling_rate~60000 up_threshold~85 freq_step~25";;
	*performance) echo "sampling_rate~20000 up_threshold~60 freq_step~50";; esac; }

# extract the file $3 of the archive $1 into the folder $2
extract() { case "$1" in *.zip) unzip -o -q "$1" "$3" -d "$2";; *) tar -xf "$1" -C "$2" "$3";; esac 2>/dev/null; }

case "$1" in
	get_kernel_version) cat $STUB/kernel_version;;
	# an older controller (the file legacy_controller) lacks get_kernel_version2
	get_kernel_version2) [ -f $STUB/legacy_controller ] || cat $STUB/kernel_version;;
	get_kernel_specs) cat $STUB/kernel_specs;;
	get_kernel_features) cat $STUB/kernel_features;;
	get_ums) cat $STUB/ums;;
	apply_ums) echo "$2" > $STUB/ums; log_action "usb mass storage $2";;

	lov_gov_profiles) echo "pegasusq - battery;pegasusq - battery extreme;pegasusq - performance;zzmoove - battery;zzmoove - optimal;zzmoove - performance";;
	lov_cpu_volt_profiles) echo "undervolt -25mV;undervolt -50mV;undervolt -75mV;undervolt -100mV";;
	lov_gpu_freq_profiles) echo "160/266;266/350;350/440;440/533";;
	lov_gpu_volt_profiles) echo "undervolt -25mV;undervolt -50mV;overvolt +25mV";;
	lov_gpu_freq) echo "54;108;160;200;266;300;350;400;440;500;533;600;640";;
	lov_eq_gain_profiles) echo "Bass extreme;Bass and Treble;Treble;Classic";;
	lov_system_tweaks) echo "Off;Boeffla tweaks;Speedmod tweaks";;
	lov_presets) echo "Battery~Battery saving^pegasusq battery profile, CPU undervolt -25mV;Balanced~Stock settings;Performance~Performance governor profile^GPU 440/533";;
	lov_modules) echo "cifs.ko nfs.ko xpad.ko asix.ko exfat_core.ko exfat_fs.ko ntfs.ko";;

	param_readahead) echo "128;4096;128;128;4096;128";;
	param_boeffla_sound) echo "20;63;20;63;-12;12;0;31;0;31";;
	param_cpu_uv) echo "600;1500;25";;
	param_gpu_uv) echo "500000;1300000;25000";;
	param_led) echo "0;15;1;0;130;5";;
	param_touchwake) echo "0;600000;5000;100;2000;100";;
	param_early_suspend_delay) echo "0;700;25";;
	param_zram) echo "104857600;838860800;20971520";;
	param_charge_rates) echo "100;1600;25;0;1600;25;100;1000;25";;
	param_lmk) echo "5;300;1";;

	conf_cpu_volt) case "$2" in
		"undervolt -25mV") repeat_per_row /dev/bk_orig_cpu_voltage -25;;
		"undervolt -50mV") repeat_per_row /dev/bk_orig_cpu_voltage -50;;
		"undervolt -75mV") repeat_per_row /dev/bk_orig_cpu_voltage -75;;
		"undervolt -100mV") repeat_per_row /dev/bk_orig_cpu_voltage -100;; esac;;
	conf_gpu_freq) case "$2" in
		"160/266") echo "160 160 266 266 266";;
		"266/350") echo "160 266 266 350 350";;
		"350/440") echo "160 266 350 350 440";;
		"440/533") echo "160 266 350 440 533";; esac;;
	conf_gpu_volt) case "$2" in
		"undervolt -25mV") repeat_per_row /dev/bk_orig_gpu_voltage -25000;;
		"undervolt -50mV") repeat_per_row /dev/bk_orig_gpu_voltage -50000;;
		"overvolt +25mV") repeat_per_row /dev/bk_orig_gpu_voltage 25000;; esac;;
	conf_eq_gains) case "$2" in
		"Bass extreme") echo "12 8 3 -1 1";;
		"Bass and Treble") echo "10 7 0 2 5";;
		"Treble") echo "-5 1 0 4 3";;
		"Classic") echo "0 0 0 -3 -5";; esac;;
	conf_presets) case "$2" in
		Battery) echo "pegasusq;pegasusq - battery;row;row;1200000;undervolt -25mV;160/266;undervolt -25mV";;
		Balanced) echo "pegasusq;standard;cfq;cfq;1400000;None;None;None";;
		Performance) echo "pegasusq;pegasusq - performance;deadline;deadline;1600000;None;440/533;None";; esac;;
	get_tunables) [ -d "$GOVERNORS/$2" ] || exit 0; out=""
		for f in "$GOVERNORS/$2"/*; do out="$out$(basename "$f")~$(cat "$f");"; done; echo "${out%;}";;

	apply_governor_profile) gov="${2%% - *}"
		if [ "${2#* - }" = standard ]; then cp "$STUB/tunables/$gov"/* "$GOVERNORS/$gov/"
		else for kv in $(governor_profile_values "$2"); do
			[ -f "$GOVERNORS/$gov/${kv%~*}" ] && echo "${kv#*~}" > "$GOVERNORS/$gov/${kv%~*}"; done; fi;;
	apply_ext4_tweaks) if [ "$2" = 1 ]; then
			echo "rw,nosuid,nodev,noatime,discard,journal_async_commit,commit=20,data=ordered,noauto_da_alloc" > $STUB/data_mount_options
		else echo "rw,nosuid,nodev,noatime,discard,data=ordered" > $STUB/data_mount_options; fi;;
	apply_system_tweaks) log_action "system tweaks $2";;
	apply_zram) printf 'Filename\t\t\t\tType\t\tSize\tUsed\tPriority\n' > /proc/swaps
		if [ "$2" = 1 ]; then i=0; size=$(( $(busybox cat /sys/block/zram0/disksize) / 1024 ))
			while [ $i -lt "$3" ]; do printf '/dev/block/zram%s                        partition\t%s\t0\t-1\n' $i $size >> /proc/swaps; i=$((i + 1)); done
			echo 1 > /sys/block/zram0/initstate
		else echo 0 > /sys/block/zram0/initstate; fi;;
	apply_cifs|apply_nfs|apply_xbox|apply_usb_ethernet|apply_exfat|apply_ntfs) apply_module "${1#apply_}" "$2";;
	apply_eq_bands) log_action "equalizer bands for eq mode $(busybox cat /sys/class/misc/boeffla_sound/eq)";;

	action_reboot|action_reboot_cwm|action_reboot_download|action_wipe_caches_reboot|action_wipe_cache|action_wipe_clipboard_cache|action_fix_permissions)
		log_action "${1#action_}";;
	action_fstrim) for fs in /system /data; do
			echo "$fs: $(( $(df -k "$fs" | awk 'NR == 2 { print $4 }') * 1024 )) Bytes was trimmed"; done;;
	action_clean_initd) tar -czf "$2" -C /system/etc init.d && rm -f /system/etc/init.d/*;;
	action_debug_info_file) { cat /proc/version; echo; cat $STUB/kernel_version; cat $STUB/actions.log 2>/dev/null; } > "$2";;

	extract_kernel) extract "$2" "$3" boot.img;;
	extract_cm_kernel) unzip -o -q "$2" -d "$3";;
	extract_modem) extract "$2" "$3" modem.bin;;
	extract_recovery) extract "$2" "$3" recovery.img;;
	flash_kernel) cat "$2" > /dev/block/mmcblk0p5; log_action "flashed kernel $2";;
	flash_cm_kernel) cat "$2/boot.img" > /dev/block/mmcblk0p5
		[ -d "$2/system/lib/modules" ] && cp "$2"/system/lib/modules/* /system/lib/modules/; log_action "flashed cm kernel $2";;
	flash_modem) cat "$2" > /dev/block/mmcblk0p7; log_action "flashed modem $2";;
	flash_recovery) cat "$2" > /dev/block/mmcblk0p6; log_action "flashed recovery $2";;
	archive_kernel) tar -cf "$3.tar" -C "$(dirname "$2")" "$(basename "$2")" && md5sum "$3.tar" | sed 's/ .*//' >> "$3.tar" && mv "$3.tar" "$3.tar.md5";;
esac
