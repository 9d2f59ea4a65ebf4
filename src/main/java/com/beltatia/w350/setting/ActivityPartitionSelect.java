package com.beltatia.w350.setting;

/**
 * Partition picker. ActivitySelect holds the whole partition flow (rows of SETTING_ROW[position],
 * the check on nPartition, the confirm dialog, request 40882, reply 40883 with the restart, and the
 * result on Back); ActivitySetting opens it under this name and MainFreeView routes 40883 here.
 */
public class ActivityPartitionSelect extends ActivitySelect {
}
