/*
 * Three possible outcomes when a file is added for download.
 */
package com.lanlevan.vrcamera.ui.fetch.download.core.dataControl;

public enum FileADDState {

    EXIT_NATIVE,//存在于本地
    IN_TASK,//存在于当前任务中
    ADD_SUCCESS;//添加成功

}
