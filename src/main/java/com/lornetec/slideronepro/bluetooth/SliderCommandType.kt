package com.lornetec.slideronepro.bluetooth

/**
 * Command Types for BLE Commands
 */
enum class SliderCommandType {
    /**
     * The trailing comments give each constant's ordinal in hex. Inserting or reordering constants
     * shifts every later ordinal and makes those comments wrong.
     */
    FIRMWARE, //0
    IO_CTRL, //1
    FIRMWARE_FINISH, //2
    TIMEOUT, //3
    STATUS, //4
    MANUAL_SLIDE, //5
    RECALL_A, //6
    RECALL_B, //7
    A_TO_B_SLIDE, //8
    B_TO_A_SLIDE, //9
    SLIDE, //A
    SLIDE_LOOP, //B
    STOP, //C
    TIMELAPSE, //D
    TIMELAPSE_STATUS, //E
    STOP_MOTION_START, //F
    STOP_MOTION, //10
    STOP_MOTION_STATUS, //11
    VERSION, //12
    ACK, //13
    ERASE_MEMORY, //14
    CONFIGURATION //15
}
