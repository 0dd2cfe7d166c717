/*
 * libSliderOnePro.c - frames and arithmetic of the slider protocol library.
 * libSliderOnePro.h describes the frames and the models used here.
 */

#include <float.h>
#include <string.h>

#include "libSliderOnePro.h"

/* Frame codes, as listed in libSliderOnePro.h. */
enum {
    CODE_STATUS_POLL = 0x10,
    CODE_GOTO = 0x11,
    CODE_MANUAL_SLIDE = 0x12,
    CODE_START_SLIDE = 0x13,
    CODE_STOP = 0x14,
    CODE_TIMELAPSE_STATUS_POLL = 0x20,
    CODE_TIMELAPSE_START = 0x21,
    CODE_STOPMOTION_STATUS_POLL = 0x30,
    CODE_STOPMOTION_START = 0x31,
    CODE_STOPMOTION_SHOOT = 0x32,
    CODE_STOPMOTION_SHOOT_AND_MOVE = 0x33,
    CODE_GET_SETTINGS = 0x40,
    CODE_WRITE_SETTINGS = 0x41,
    CODE_VERSION_POLL = 0x50,

    CODE_GENERAL_STATUS = 0x70,
    CODE_TIMELAPSE_STATUS = 0x71,
    CODE_STOPMOTION_STATUS = 0x72,
    CODE_VERSION = 0x73,
    CODE_CONFIGURATION = 0x74,
    CODE_DEFAULT_RESPONSE = 0x75
};

/* Payload lengths of the responses. */
enum {
    GENERAL_STATUS_LEN = 12,
    TIMELAPSE_STATUS_LEN = 16,
    STOPMOTION_STATUS_LEN = 12,
    VERSION_LEN = 16,
    CONFIGURATION_LEN = 1
};

#define FAIL (-1)
#define HEADER_LEN 2
#define MAX_FRAME_LEN 255
#define MIN_FRAME_LEN (HEADER_LEN + 1)
/* Seconds for the whole rail at MAX_SPEED. */
#define FULL_RAIL_SEC 20.0
#define WARPER_POINTS 8
#define PARTIAL_POINTS 6
#define MAX_U24 0xFFFFFFu
/* Float inputs such as 0.3 are a little off, so a count of shots may come out
 * a hair below a whole number that it stands for. */
#define COUNT_SLACK 1e-6
/* Ease ratios such as 0.3 and 1 - 0.3 may add up to a hair above 1. */
#define RATIO_SLACK 1e-6

typedef struct {
    uint8_t bytes[MAX_FRAME_LEN];
    int len;
} Frame;

/* ---- frame writing ---- */

static uint8_t checksum(const uint8_t *bytes, int count)
{
    unsigned sum = 0;
    for (int i = 0; i < count; i++) {
        sum += bytes[i];
    }
    return (uint8_t)sum;
}

static void frame_begin(Frame *frame, uint8_t code)
{
    frame->bytes[0] = code;
    frame->len = HEADER_LEN;
}

static void put_u8(Frame *frame, uint8_t value)
{
    frame->bytes[frame->len++] = value;
}

static void put_u32(Frame *frame, uint32_t value)
{
    for (int shift = 0; shift < 32; shift += 8) {
        put_u8(frame, (uint8_t)(value >> shift));
    }
}

static void put_f32(Frame *frame, float value)
{
    uint32_t bits;
    memcpy(&bits, &value, sizeof bits);
    put_u32(frame, bits);
}

static void put_f32s(Frame *frame, const float *values, int count)
{
    for (int i = 0; i < count; i++) {
        put_f32(frame, values[i]);
    }
}

/* Sets the length byte and the checksum and copies the frame out. */
static int frame_send(Frame *frame, uint8_t *ptr, uint8_t *ptrLen)
{
    frame->bytes[1] = (uint8_t)(frame->len - HEADER_LEN);
    frame->bytes[frame->len] = checksum(frame->bytes, frame->len);
    frame->len++;
    memcpy(ptr, frame->bytes, (size_t)frame->len);
    *ptrLen = (uint8_t)frame->len;
    return 0;
}

static int send_empty(uint8_t code, uint8_t *ptr, uint8_t *ptrLen)
{
    Frame frame;
    if (ptr == NULL || ptrLen == NULL) {
        return FAIL;
    }
    frame_begin(&frame, code);
    return frame_send(&frame, ptr, ptrLen);
}

/* ---- frame reading ---- */

static uint32_t get_u24(const uint8_t *bytes)
{
    return (uint32_t)bytes[0] | (uint32_t)bytes[1] << 8 | (uint32_t)bytes[2] << 16;
}

static uint32_t get_u32(const uint8_t *bytes)
{
    return get_u24(bytes) | (uint32_t)bytes[3] << 24;
}

static float get_f32(const uint8_t *bytes)
{
    uint32_t bits = get_u32(bytes);
    float value;
    memcpy(&value, &bits, sizeof value);
    return value;
}

/* Whether ptr holds a frame with this code, payload length and a right checksum. */
static int frame_is(const uint8_t *ptr, uint8_t code, uint8_t payloadLen)
{
    return ptr != NULL && ptr[0] == code && ptr[1] == payloadLen
           && ptr[HEADER_LEN + payloadLen] == checksum(ptr, HEADER_LEN + payloadLen);
}

/* ---- checks ---- */

/* False for NaN too. */
static int in_range(double value, double low, double high)
{
    return value >= low && value <= high;
}

static int is_action(int action)
{
    return action == SliderAction_A_to_B || action == SliderAction_B_to_A
           || action == SliderAction_Loop || action == SliderAction_Near_to_Far;
}

static int is_state(int state)
{
    return state >= SliderState_Idle && state <= SliderState_StopmotionRunning;
}

static int is_direction(SliderAction action)
{
    return action == SliderAction_A_to_B || action == SliderAction_B_to_A;
}

static int valid_path(float aPos, float bPos, float accelInRatio, float accelOutRatio,
                      float preSlideSec, float postSlideSec)
{
    return in_range(aPos, MIN_POSITION, MAX_POSITION) && in_range(bPos, MIN_POSITION, MAX_POSITION)
           && in_range(accelInRatio, 0.0, 1.0) && in_range(accelOutRatio, 0.0, 1.0)
           && accelInRatio + (double)accelOutRatio <= 1.0 + RATIO_SLACK
           && in_range(preSlideSec, 0.0, FLT_MAX) && in_range(postSlideSec, 0.0, FLT_MAX);
}

static int valid_warper(const float *values, int count)
{
    if (values == NULL || count != WARPER_POINTS) {
        return 0;
    }
    for (int i = 0; i < WARPER_POINTS; i++) {
        if (!(values[i] > 0.0f && values[i] <= FLT_MAX)) {
            return 0;
        }
    }
    return 1;
}

/* ---- models ---- */

/* Share of the travel done at the share u of a move with linear ramps. */
static double ramp_share(double accelIn, double accelOut, double u)
{
    double area;
    double done;
    if (accelOut > 1.0 - accelIn) {
        accelOut = 1.0 - accelIn;
    }
    area = 1.0 - (accelIn + accelOut) / 2.0;
    if (u <= 0.0) {
        return 0.0;
    }
    if (u >= 1.0) {
        return 1.0;
    }
    if (u < accelIn) {
        done = u * u / (2.0 * accelIn);
    } else if (u <= 1.0 - accelOut) {
        done = accelIn / 2.0 + (u - accelIn);
    } else {
        done = area - (1.0 - u) * (1.0 - u) / (2.0 * accelOut);
    }
    return done / area;
}

/* Integral over 0..u of the speed given at 0, 1/7, ..., 7/7 and joined by straight lines. */
static double warper_integral(const float *values, double u)
{
    double done = 0.0;
    for (int k = 0; k < WARPER_POINTS - 1; k++) {
        double s = u * (WARPER_POINTS - 1) - k;
        if (s <= 0.0) {
            break;
        }
        if (s > 1.0) {
            s = 1.0;
        }
        done += values[k] * s + (values[k + 1] - (double)values[k]) * s * s / 2.0;
    }
    return done / (WARPER_POINTS - 1);
}

static double warper_share(const float *values, double u)
{
    if (u <= 0.0) {
        return 0.0;
    }
    if (u >= 1.0) {
        return 1.0;
    }
    return warper_integral(values, u) / warper_integral(values, 1.0);
}

static double travel_share(uint8_t motionWarperEnabled, const float *motionWarperValues,
                           float accelInRatio, float accelOutRatio, double u)
{
    if (motionWarperEnabled) {
        return warper_share(motionWarperValues, u);
    }
    return ramp_share(accelInRatio, accelOutRatio, u);
}

static double move_seconds(float aPos, float bPos, float topSpeed, float accelInRatio,
                           float accelOutRatio)
{
    double distance = aPos > bPos ? aPos - (double)bPos : bPos - (double)aPos;
    double ease = (accelInRatio + (double)accelOutRatio) / 2.0;
    if (ease > 0.5) {
        ease = 0.5;
    }
    return FULL_RAIL_SEC * distance / (topSpeed / (double)MAX_SPEED * (1.0 - ease));
}

/* Video seconds of idle turned into at most room shots. */
static uint32_t idle_shots(float seconds, float framesPerSecond, uint32_t room)
{
    double shots = seconds * (double)framesPerSecond + 0.5;
    return shots >= room ? room : (uint32_t)shots;
}

/* The shortest gap between two timelapse shots once the time warper is applied. */
static double shortest_gap(const float *timeWarperValues, uint32_t shots, double interval)
{
    double run = shots * interval;
    double total = warper_integral(timeWarperValues, 1.0);
    double previous = 0.0;
    double shortest = interval;
    for (uint32_t i = 1; i < shots; i++) {
        double at = run * warper_integral(timeWarperValues, (double)i / shots) / total;
        if (i == 1 || at - previous < shortest) {
            shortest = at - previous;
        }
        previous = at;
    }
    return shortest;
}

/* The part of a run that a timelapse and a stop motion share. */
typedef struct {
    uint32_t shots;
    uint32_t idleBefore;
    uint32_t idleAfter;
} Run;

static Run plan_run(uint32_t shots, float preSlideSec, float postSlideSec, float framesPerSecond)
{
    Run run;
    run.shots = shots;
    run.idleBefore = idle_shots(preSlideSec, framesPerSecond, shots);
    run.idleAfter = idle_shots(postSlideSec, framesPerSecond, shots - run.idleBefore);
    return run;
}

static void put_run(Frame *frame, const Run *run)
{
    put_u32(frame, run->shots);
    put_u32(frame, run->idleBefore);
    put_u32(frame, run->idleAfter);
}

static void put_motion(Frame *frame, float slideStart, float slideEnd, SliderAction slideBehaviour,
                       float accelInRatio, float accelOutRatio, uint8_t motionWarperEnabled,
                       const float *motionWarperValues)
{
    put_f32(frame, slideStart);
    put_f32(frame, slideEnd);
    put_u8(frame, (uint8_t)slideBehaviour);
    put_f32(frame, accelInRatio);
    put_f32(frame, accelOutRatio);
    put_u8(frame, motionWarperEnabled ? 1 : 0);
    put_f32s(frame, motionWarperValues, WARPER_POINTS);
}

/* Video length, idle parts and motion warper labels of a run. */
static void give_run(const Run *run, float framesPerSecond, uint8_t motionWarperEnabled,
                     const float *motionWarperValues, float accelInRatio, float accelOutRatio,
                     float *motionWarperPartialPercentages, float *slideDurationSecCalc,
                     float *preSlideSecCalc, float *postSlideSecCalc)
{
    for (int k = 1; k <= PARTIAL_POINTS; k++) {
        motionWarperPartialPercentages[k - 1] = (float)travel_share(
            motionWarperEnabled, motionWarperValues, accelInRatio, accelOutRatio,
            (double)k / (WARPER_POINTS - 1));
    }
    *slideDurationSecCalc = (float)(run->shots / (double)framesPerSecond);
    *preSlideSecCalc = (float)(run->idleBefore / (double)framesPerSecond);
    *postSlideSecCalc = (float)(run->idleAfter / (double)framesPerSecond);
}

/* ---- API ---- */

int libSliderOnePro_controlChecksum(const uint8_t *ptr, uint8_t ptrLen)
{
    if (ptr == NULL || ptrLen < MIN_FRAME_LEN || ptr[1] != ptrLen - MIN_FRAME_LEN) {
        return FAIL;
    }
    return ptr[ptrLen - 1] == checksum(ptr, ptrLen - 1) ? 0 : FAIL;
}

SliderBleResponse libSliderOnePro_getResponseType(const uint8_t *ptr)
{
    if (ptr == NULL) {
        return SliderBleResponse_Unknown;
    }
    switch (ptr[0]) {
    case CODE_GENERAL_STATUS:
        return SliderBleResponse_GeneralStatus;
    case CODE_TIMELAPSE_STATUS:
        return SliderBleResponse_TimelapseStatus;
    case CODE_STOPMOTION_STATUS:
        return SliderBleResponse_StopmotionStatus;
    case CODE_VERSION:
        return SliderBleResponse_Version;
    case CODE_CONFIGURATION:
        return SliderBleResponse_Configuration;
    case CODE_DEFAULT_RESPONSE:
        return SliderBleResponse_DefaultResponse;
    default:
        return SliderBleResponse_Unknown;
    }
}

int libSliderOnePro_getStatus(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_STATUS_POLL, ptr, ptrLen);
}

int libSliderOnePro_parseStatus(const uint8_t *ptr, SliderStatus *parsedStatus)
{
    if (parsedStatus == NULL || !frame_is(ptr, CODE_GENERAL_STATUS, GENERAL_STATUS_LEN)
        || !is_action(ptr[11]) || !is_state(ptr[12])) {
        return FAIL;
    }
    parsedStatus->isCalibrated = ptr[2];
    parsedStatus->position = get_f32(ptr + 3);
    parsedStatus->batteryLevel = get_f32(ptr + 7);
    parsedStatus->lastSliderAction = (SliderAction)ptr[11];
    parsedStatus->state = (SliderState)ptr[12];
    parsedStatus->motorOverloadFlag = ptr[13];
    return 0;
}

int libSliderOnePro_gotoLocation(uint8_t *ptr, uint8_t *ptrLen, float positionSetpoint)
{
    Frame frame;
    if (ptr == NULL || ptrLen == NULL
        || !in_range(positionSetpoint, MIN_POSITION, MAX_POSITION)) {
        return FAIL;
    }
    frame_begin(&frame, CODE_GOTO);
    put_f32(&frame, positionSetpoint);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_remoteSlide_update(uint8_t *ptr, uint8_t *ptrLen, float x, float y)
{
    Frame frame;
    if (ptr == NULL || ptrLen == NULL || !in_range(x, -1.0, 1.0) || !in_range(y, 0.0, 1.0)) {
        return FAIL;
    }
    frame_begin(&frame, CODE_MANUAL_SLIDE);
    put_f32(&frame, x);
    put_f32(&frame, y);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_startSlide(uint8_t *ptr, uint8_t *ptrLen, float aPos, float bPos,
                               float topSpeed, float accelInRatio, float accelOutRatio,
                               float preSlideSec, float postSlideSec, SliderAction action,
                               float *shotDurationSec)
{
    Frame frame;
    if (ptr == NULL || ptrLen == NULL || shotDurationSec == NULL
        || !valid_path(aPos, bPos, accelInRatio, accelOutRatio, preSlideSec, postSlideSec)
        || !in_range(topSpeed, MIN_SPEED, MAX_SPEED) || !is_action(action)) {
        return FAIL;
    }
    frame_begin(&frame, CODE_START_SLIDE);
    put_f32(&frame, aPos);
    put_f32(&frame, bPos);
    put_f32(&frame, topSpeed);
    put_f32(&frame, accelInRatio);
    put_f32(&frame, accelOutRatio);
    put_f32(&frame, preSlideSec);
    put_f32(&frame, postSlideSec);
    put_u8(&frame, (uint8_t)action);
    *shotDurationSec = (float)(preSlideSec
                               + move_seconds(aPos, bPos, topSpeed, accelInRatio, accelOutRatio)
                               + postSlideSec);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_stopAction(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_STOP, ptr, ptrLen);
}

int libSliderOnePro_getTimelapseStatus(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_TIMELAPSE_STATUS_POLL, ptr, ptrLen);
}

int libSliderOnePro_parseTimelapseStatus(const uint8_t *ptr, TimelapseStatus *parsedArray)
{
    if (parsedArray == NULL || !frame_is(ptr, CODE_TIMELAPSE_STATUS, TIMELAPSE_STATUS_LEN)) {
        return FAIL;
    }
    parsedArray->shotCounterUntil = get_u24(ptr + 2);
    parsedArray->shotCounterTotalPlanned = get_u24(ptr + 5);
    parsedArray->startTimeEpoch = get_u32(ptr + 8);
    parsedArray->postponeTimeSec = get_u24(ptr + 12);
    parsedArray->howLongAreWeHereForSec = get_u24(ptr + 15);
    return 0;
}

int libSliderOnePro_calculateTimelapseParameters(uint8_t *ptr, uint8_t *ptrLen,
                                                 float slideStart, float slideEnd,
                                                 float accelInRatio, float accelOutRatio,
                                                 float topSpeed, float preSlideSec,
                                                 float postSlideSec, SliderAction slideBehaviour,
                                                 float framesPerSecond,
                                                 float howLongAreWeHereForSec,
                                                 uint32_t startEpoch, uint32_t postponeTimeSec,
                                                 uint8_t motionWarperEnabled,
                                                 const float *motionWarperValues,
                                                 int motionWarperCount,
                                                 float *motionWarperPartialPercentages,
                                                 const float *timeWarperValues,
                                                 int timeWarperCount,
                                                 float *timeWarperPartialSeconds,
                                                 float *slideDurationSecCalc,
                                                 float *preSlideSecCalc,
                                                 float *postSlideSecCalc,
                                                 int *totalShotCount, int totalShotCountFixed,
                                                 float intervalSecFixed,
                                                 float *intervalCalculatedSec,
                                                 uint8_t runIntervalSimulation)
{
    Frame frame;
    Run run;
    double duration = howLongAreWeHereForSec;
    double shots;
    double interval;
    (void)topSpeed;
    if (ptr == NULL || ptrLen == NULL || motionWarperPartialPercentages == NULL
        || timeWarperPartialSeconds == NULL || slideDurationSecCalc == NULL
        || preSlideSecCalc == NULL || postSlideSecCalc == NULL || totalShotCount == NULL
        || intervalCalculatedSec == NULL
        || !valid_path(slideStart, slideEnd, accelInRatio, accelOutRatio, preSlideSec, postSlideSec)
        || !is_direction(slideBehaviour) || !(framesPerSecond > 0.0f && framesPerSecond <= FLT_MAX)
        || !(duration > 0.0 && duration <= MAX_U24) || postponeTimeSec > MAX_U24
        || (motionWarperEnabled && !valid_warper(motionWarperValues, motionWarperCount))
        || !valid_warper(timeWarperValues, timeWarperCount)) {
        return FAIL;
    }
    if (totalShotCountFixed > 0) {
        shots = totalShotCountFixed;
        interval = duration / shots;
    } else if (intervalSecFixed > 0.0f) {
        interval = intervalSecFixed;
        shots = duration / interval * (1.0 + COUNT_SLACK);
    } else {
        return FAIL;
    }
    if (!(shots >= 1.0 && shots <= MAX_U24)) {
        return FAIL;
    }
    run = plan_run((uint32_t)shots, preSlideSec, postSlideSec, framesPerSecond);

    frame_begin(&frame, CODE_TIMELAPSE_START);
    put_u32(&frame, startEpoch);
    put_u32(&frame, postponeTimeSec);
    put_u32(&frame, (uint32_t)(duration + 0.5));
    put_run(&frame, &run);
    put_f32(&frame, (float)interval);
    put_motion(&frame, slideStart, slideEnd, slideBehaviour, accelInRatio, accelOutRatio,
               motionWarperEnabled, motionWarperValues);
    put_f32s(&frame, timeWarperValues, WARPER_POINTS);

    give_run(&run, framesPerSecond, motionWarperEnabled, motionWarperValues, accelInRatio,
             accelOutRatio, motionWarperPartialPercentages, slideDurationSecCalc,
             preSlideSecCalc, postSlideSecCalc);
    for (int k = 1; k <= PARTIAL_POINTS; k++) {
        timeWarperPartialSeconds[k - 1] = (float)(run.shots * interval
                                                  * warper_share(timeWarperValues,
                                                                 (double)k / (WARPER_POINTS - 1)));
    }
    *totalShotCount = (int)run.shots;
    *intervalCalculatedSec = (float)(runIntervalSimulation
                                     ? shortest_gap(timeWarperValues, run.shots, interval)
                                     : interval);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_stopmotionShoot(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_STOPMOTION_SHOOT, ptr, ptrLen);
}

int libSliderOnePro_stopmotionShootAndMove(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_STOPMOTION_SHOOT_AND_MOVE, ptr, ptrLen);
}

int libSliderOnePro_getStopmotionStatus(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_STOPMOTION_STATUS_POLL, ptr, ptrLen);
}

int libSliderOnePro_parseStopmotionStatus(const uint8_t *ptr, StopmotionStatus *parsedArray)
{
    if (parsedArray == NULL || !frame_is(ptr, CODE_STOPMOTION_STATUS, STOPMOTION_STATUS_LEN)) {
        return FAIL;
    }
    parsedArray->shotCounterUntil = get_u32(ptr + 2);
    parsedArray->shotCounterTotalPlanned = get_u32(ptr + 6);
    parsedArray->fps = get_f32(ptr + 10);
    return 0;
}

int libSliderOnePro_calculateStopmotionParameters(uint8_t *ptr, uint8_t *ptrLen,
                                                  float slideStart, float slideEnd,
                                                  float accelInRatio, float accelOutRatio,
                                                  float topSpeed, float preSlideSec,
                                                  float postSlideSec, SliderAction slideBehaviour,
                                                  float framesPerSecond,
                                                  uint8_t motionWarperEnabled,
                                                  const float *motionWarperValues,
                                                  int motionWarperCount,
                                                  float *motionWarperPartialPercentages,
                                                  float *slideDurationSecCalc,
                                                  float *preSlideSecCalc,
                                                  float *postSlideSecCalc,
                                                  int totalShotCountFixed)
{
    Frame frame;
    Run run;
    (void)topSpeed;
    if (ptr == NULL || ptrLen == NULL || motionWarperPartialPercentages == NULL
        || slideDurationSecCalc == NULL || preSlideSecCalc == NULL || postSlideSecCalc == NULL
        || !valid_path(slideStart, slideEnd, accelInRatio, accelOutRatio, preSlideSec, postSlideSec)
        || !is_direction(slideBehaviour) || !(framesPerSecond > 0.0f && framesPerSecond <= FLT_MAX)
        || (motionWarperEnabled && !valid_warper(motionWarperValues, motionWarperCount))
        || totalShotCountFixed <= 0) {
        return FAIL;
    }
    run = plan_run((uint32_t)totalShotCountFixed, preSlideSec, postSlideSec, framesPerSecond);

    frame_begin(&frame, CODE_STOPMOTION_START);
    put_run(&frame, &run);
    put_f32(&frame, framesPerSecond);
    put_motion(&frame, slideStart, slideEnd, slideBehaviour, accelInRatio, accelOutRatio,
               motionWarperEnabled, motionWarperValues);

    give_run(&run, framesPerSecond, motionWarperEnabled, motionWarperValues, accelInRatio,
             accelOutRatio, motionWarperPartialPercentages, slideDurationSecCalc,
             preSlideSecCalc, postSlideSecCalc);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_getSettings(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_GET_SETTINGS, ptr, ptrLen);
}

int libSliderOnePro_parseSettings(const uint8_t *ptr, SliderSettings *parsedArray)
{
    if (parsedArray == NULL || !frame_is(ptr, CODE_CONFIGURATION, CONFIGURATION_LEN)) {
        return FAIL;
    }
    parsedArray->isBuzzerMuted = ptr[2];
    return 0;
}

int libSliderOnePro_writeSettings(uint8_t *ptr, uint8_t *ptrLen, const SliderSettings *settings)
{
    Frame frame;
    if (ptr == NULL || ptrLen == NULL || settings == NULL) {
        return FAIL;
    }
    frame_begin(&frame, CODE_WRITE_SETTINGS);
    put_u8(&frame, settings->isBuzzerMuted ? 1 : 0);
    return frame_send(&frame, ptr, ptrLen);
}

int libSliderOnePro_getVersionInfo(uint8_t *ptr, uint8_t *ptrLen)
{
    return send_empty(CODE_VERSION_POLL, ptr, ptrLen);
}

int libSliderOnePro_parseVersionInfo(const uint8_t *ptr, SliderVersionData *parsedData)
{
    if (parsedData == NULL || !frame_is(ptr, CODE_VERSION, VERSION_LEN)) {
        return FAIL;
    }
    parsedData->hardwareVersionMajor = ptr[2];
    parsedData->hardwareVersionMinor = ptr[3];
    parsedData->firmwareVersionMajor = ptr[4];
    parsedData->firmwareVersionMinor = ptr[5];
    parsedData->uniqueID_Low = get_u32(ptr + 6);
    parsedData->uniqueID_Mid = get_u32(ptr + 10);
    parsedData->uniqueID_High = get_u32(ptr + 14);
    return 0;
}
