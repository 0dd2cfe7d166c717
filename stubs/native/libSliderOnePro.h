/*
 * libSliderOnePro.h - C API of the slider protocol library ("native-lib").
 *
 * This is a stand-in for the slider's native protocol library. It builds the
 * request frames the app writes to the slider over Bluetooth LE, checks and
 * parses the notification frames the slider sends back, and does the slide,
 * timelapse and stop-motion arithmetic the app shows to the user. A simulated
 * slider speaks exactly the frames described here.
 *
 * FRAME
 *
 *   byte 0        code (request or response, table below)
 *   byte 1        N, payload length in bytes
 *   bytes 2..N+1  payload
 *   byte N+2      checksum = (byte 0 + byte 1 + ... + byte N+1) mod 256
 *
 *   A frame is N + 3 bytes long and never longer than 255 bytes. Multi-byte
 *   values are little-endian: u24/u32 are unsigned integers of 3/4 bytes,
 *   f32 is an IEEE-754 single-precision float (its 32 bits sent as a
 *   little-endian u32), u8 is one byte. The offsets below count from byte 0
 *   of the frame.
 *
 *   The bootloader uses the raw bytes 0x61, 0x62, 0x64, 0x78 and 0x80, so no
 *   code below uses them, and every code is below 0x78.
 *
 * CODES
 *
 *   request                        code  N    reply from the slider
 *   status poll                    0x10    0  general status
 *   go to position                 0x11    4  default response
 *   manual slide update            0x12    8  default response
 *   start slide                    0x13   29  default response
 *   stop                           0x14    0  default response
 *   timelapse status poll          0x20    0  timelapse status
 *   timelapse start                0x21  110  default response
 *   stop-motion status poll        0x30    0  stop-motion status
 *   stop-motion start              0x31   66  default response
 *   stop-motion shoot              0x32    0  default response
 *   stop-motion shoot and move     0x33    0  default response
 *   get settings                   0x40    0  configuration
 *   write settings                 0x41    1  configuration (the new values)
 *   version poll                   0x50    0  version
 *
 *   response                       code  N    SliderBleResponse
 *   general status                 0x70   12  SliderBleResponse_GeneralStatus
 *   timelapse status               0x71   16  SliderBleResponse_TimelapseStatus
 *   stop-motion status             0x72   12  SliderBleResponse_StopmotionStatus
 *   version                        0x73   16  SliderBleResponse_Version
 *   configuration                  0x74    1  SliderBleResponse_Configuration
 *   default response               0x75    1  SliderBleResponse_DefaultResponse
 *   any other code                             SliderBleResponse_Unknown
 *
 *   The slider answers every request whose checksum and length are right
 *   with exactly one notification, and ignores any other frame (the app then
 *   times out and goes on). Every response fits one notification of 20 bytes.
 *
 * REQUEST PAYLOADS (offset: type and meaning; requests of N 0 have none)
 *
 *   go to position 0x11 (7 bytes)
 *      2 f32 target position
 *
 *   manual slide update 0x12 (11 bytes; sent every 250 ms while held)
 *      2 f32 x, speed -1..1 as a share of full speed; below 0 moves toward
 *            position 0, 0 stops
 *      6 f32 y, 0..1, the control's second axis, passed on as given
 *
 *   start slide 0x13 (32 bytes)
 *      2 f32 A position          18 f32 accel-out ratio
 *      6 f32 B position          22 f32 idle before the move, s
 *     10 f32 top speed           26 f32 idle after the move, s
 *     14 f32 accel-in ratio      30 u8  SliderAction
 *
 *   timelapse start 0x21 (113 bytes)
 *      2 u32 start time, epoch seconds
 *      6 u32 postponement, s: the run starts this long after the start time
 *     10 u32 real duration D, s (rounded)
 *     14 u32 shot count S
 *     18 u32 idle shots at the start P
 *     22 u32 idle shots at the end Q
 *     26 f32 base interval I, s
 *     30 motion block (50 bytes, below)
 *     80 f32[8] time warper values
 *
 *   stop-motion start 0x31 (69 bytes)
 *      2 u32 shot count S
 *      6 u32 idle shots at the start P
 *     10 u32 idle shots at the end Q
 *     14 f32 frames per second of the video
 *     18 motion block (50 bytes, below)
 *
 *   motion block (offsets from its first byte)
 *      0 f32 A position
 *      4 f32 B position
 *      8 u8  SliderAction, A_to_B or B_to_A
 *      9 f32 accel-in ratio (not used while the motion warper is enabled)
 *     13 f32 accel-out ratio (likewise)
 *     17 u8  motion warper enabled (0 or 1)
 *     18 f32[8] motion warper values
 *
 *   write settings 0x41 (4 bytes)
 *      2 u8 buzzer muted (1) or not (0)
 *
 * RESPONSE PAYLOADS
 *
 *   general status 0x70 (15 bytes, checksum at 14)
 *      2 u8 is calibrated (0/1)   11 u8 last SliderAction
 *      3 f32 position 0..1        12 u8 SliderState
 *      7 f32 battery level 0..1   13 u8 motor overload flag (1 = a move
 *                                       failed because the motor stalled)
 *   timelapse status 0x71 (19 bytes, checksum at 18)
 *      2 u24 shots taken          12 u24 postponement, s
 *      5 u24 shots planned        15 u24 real duration, s
 *      8 u32 start time, epoch seconds
 *   stop-motion status 0x72 (15 bytes, checksum at 14)
 *      2 u32 shots taken   6 u32 shots planned   10 f32 frames per second
 *   version 0x73 (19 bytes, checksum at 18)
 *      2 u8 hardware major   4 u8 firmware major   6 u32 unique ID low
 *      3 u8 hardware minor   5 u8 firmware minor  10 u32 unique ID mid
 *                                                  14 u32 unique ID high
 *   configuration 0x74 (4 bytes): 2 u8 buzzer muted (0/1)
 *   default response 0x75 (4 bytes): 2 u8 code of the request it answers
 *
 *   Enum values travel as the u8 numbers declared below.
 *
 * MOTION
 *
 *   Positions run from MIN_POSITION (0) to MAX_POSITION (1) along the rail.
 *   Speed is a share of MAX_SPEED (1), from MIN_SPEED (0.001); at MAX_SPEED
 *   the carriage covers the whole rail in 20 s. A move over the distance
 *   |B - A| at top speed s spends the share accel-in of its time speeding up
 *   from rest and accel-out slowing down to rest, both linearly (accel-in +
 *   accel-out <= 1), so it takes
 *       move = 20 s * |B - A| / (s * (1 - (accel-in + accel-out) / 2)).
 *   A slide is idle before + move + idle after, in real seconds. A_to_B
 *   goes from A to B, B_to_A from B to A, Near_to_Far starts at whichever
 *   of A and B is nearer the carriage, Loop goes back and forth until stop
 *   (the duration the library gives is that of one pass).
 *
 * TIMELAPSE AND STOP MOTION
 *
 *   A run is S shots, one video frame each, so the video lasts S / fps.
 *   The idle parts are given in video seconds and become
 *   P = round(idle before * fps) and Q = round(idle after * fps) shots, cut
 *   down so that P + Q <= S. With start/end = A/B for A_to_B and B/A for
 *   B_to_A, and M = S - P - Q moving shots, shot i (0 .. S-1) is taken at
 *       i < P:       start
 *       i >= S - Q:  end
 *       otherwise:   start + (end - start) * share(u),
 *                    u = (i - P) / (M - 1), or 1 when M is 1.
 *   share(u) is the share of the travel done at the share u of the moving
 *   shots. It follows the accel-in/accel-out ramps of MOTION, or, with the
 *   motion warper enabled, the warper: its 8 values (each > 0, checked only
 *   while it is enabled) are relative camera speeds at u = 0, 1/7, 2/7, ...,
 *   7/7, joined by straight lines,
 *       share(u) = (integral of that speed over 0..u) / (over 0..1).
 *   The time warper works the same way along the whole video: its 8 values
 *   (each > 0) are relative speeds of time, real seconds per video frame,
 *   at video positions x = 0, 1/7, ..., 7/7, joined by straight lines, and
 *   timeshare(x) is built like share(u). Timelapse shot i is taken
 *       S * I * timeshare(i / S)   seconds after the run starts,
 *   so flat values give a shot every I seconds. As the timelapse status
 *   carries u24 values, plans of more than 16777215 shots or seconds are
 *   refused.
 *   Stop-motion shots are taken on request: shoot takes and counts a
 *   picture where the carriage stands; shoot and move takes and counts one
 *   and moves on to the position of the next shot.
 *
 * CALLS
 *
 *   Every function but getResponseType returns 0 on success and -1 on bad
 *   input (a null pointer, a value out of range, a frame of another type, a
 *   wrong length byte or checksum), in which case it writes nothing.
 *   ptr buffers of request builders must have room for 255 bytes; the
 *   frame's length is written to ptrLen[0]. Parsers check the code, the
 *   length byte and the checksum again, but cannot know how long ptr is:
 *   they take a frame that passed libSliderOnePro_controlChecksum.
 */

#ifndef LIBSLIDERONEPRO_H
#define LIBSLIDERONEPRO_H

#include <stdint.h>

#ifdef __cplusplus
extern "C" {
#endif

#define MIN_POSITION 0
#define MAX_POSITION 1
#define MIN_SPEED 0.001
#define MAX_SPEED 1

typedef enum {
    SliderBleResponse_Version = 0,
    SliderBleResponse_TimelapseStatus = 1,
    SliderBleResponse_Configuration = 2,
    SliderBleResponse_StopmotionStatus = 3,
    SliderBleResponse_GeneralStatus = 4,
    SliderBleResponse_DefaultResponse = 5,
    SliderBleResponse_Unknown = 6
} SliderBleResponse;

typedef enum {
    SliderAction_A_to_B = 0,
    SliderAction_B_to_A = 1,
    SliderAction_Loop = 2,
    SliderAction_Near_to_Far = 3
} SliderAction;

typedef enum {
    SliderState_Idle = 0,
    SliderState_Timelapsing = 1,
    SliderState_Sliding = 2,
    SliderState_Positioning = 3,
    SliderState_TimelapseWaiting = 4,
    SliderState_RemoteSlide = 5,
    SliderState_Calibrating = 6,
    SliderState_StopmotionPositioning = 7,
    SliderState_StopmotionRunning = 8
} SliderState;

typedef struct {
    uint8_t isCalibrated;
    float position;
    float batteryLevel;
    SliderAction lastSliderAction;
    SliderState state;
    uint8_t motorOverloadFlag;
} SliderStatus;

typedef struct {
    uint32_t shotCounterUntil;
    uint32_t shotCounterTotalPlanned;
    uint32_t startTimeEpoch;
    uint32_t postponeTimeSec;
    uint32_t howLongAreWeHereForSec;
} TimelapseStatus;

typedef struct {
    uint32_t shotCounterUntil;
    uint32_t shotCounterTotalPlanned;
    float fps;
} StopmotionStatus;

typedef struct {
    uint8_t isBuzzerMuted;
} SliderSettings;

typedef struct {
    uint8_t hardwareVersionMajor;
    uint8_t hardwareVersionMinor;
    uint8_t firmwareVersionMajor;
    uint8_t firmwareVersionMinor;
    uint32_t uniqueID_Low;
    uint32_t uniqueID_Mid;
    uint32_t uniqueID_High;
} SliderVersionData;

/* 0 when ptr holds a whole frame of ptrLen bytes with a right checksum. */
int libSliderOnePro_controlChecksum(const uint8_t *ptr, uint8_t ptrLen);

/* The type of the response frame in ptr, by its code. */
SliderBleResponse libSliderOnePro_getResponseType(const uint8_t *ptr);

int libSliderOnePro_getStatus(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_parseStatus(const uint8_t *ptr, SliderStatus *parsedStatus);

int libSliderOnePro_gotoLocation(uint8_t *ptr, uint8_t *ptrLen, float positionSetpoint);

int libSliderOnePro_remoteSlide_update(uint8_t *ptr, uint8_t *ptrLen, float x, float y);

/* Also gives the slide's whole duration, idle times included, in shotDurationSec[0]. */
int libSliderOnePro_startSlide(uint8_t *ptr, uint8_t *ptrLen, float aPos, float bPos,
                               float topSpeed, float accelInRatio, float accelOutRatio,
                               float preSlideSec, float postSlideSec, SliderAction action,
                               float *shotDurationSec);

int libSliderOnePro_stopAction(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_getTimelapseStatus(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_parseTimelapseStatus(const uint8_t *ptr, TimelapseStatus *parsedArray);

/*
 * Plans a timelapse of howLongAreWeHereForSec real seconds, starting
 * postponeTimeSec after startEpoch. The shot count S is totalShotCountFixed
 * when that is above 0, with the interval I = duration / S; otherwise I is
 * intervalSecFixed and S = floor(duration / I). Gives totalShotCount[0] = S,
 * intervalCalculatedSec[0] = I (with runIntervalSimulation non-zero, the
 * shortest gap between two shots once the time warper is applied),
 * slideDurationSecCalc[0] = S / framesPerSecond (the video's length),
 * preSlideSecCalc[0] = P / fps and postSlideSecCalc[0] = Q / fps,
 * motionWarperPartialPercentages[0..5] = share(k / 7) for k = 1..6 (0..1),
 * timeWarperPartialSeconds[0..5] = S * I * timeshare(k / 7) (real seconds
 * from the start of the run). Both warpers take exactly 8 values.
 * topSpeed is not used: the shot schedule paces the move.
 */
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
                                                 uint8_t runIntervalSimulation);

int libSliderOnePro_stopmotionShoot(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_stopmotionShootAndMove(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_getStopmotionStatus(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_parseStopmotionStatus(const uint8_t *ptr, StopmotionStatus *parsedArray);

/*
 * Plans a stop motion of totalShotCountFixed shots, as the timelapse above
 * without the time: gives slideDurationSecCalc[0], preSlideSecCalc[0],
 * postSlideSecCalc[0] and motionWarperPartialPercentages[0..5].
 */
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
                                                  int totalShotCountFixed);

int libSliderOnePro_getSettings(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_parseSettings(const uint8_t *ptr, SliderSettings *parsedArray);

int libSliderOnePro_writeSettings(uint8_t *ptr, uint8_t *ptrLen, const SliderSettings *settings);

int libSliderOnePro_getVersionInfo(uint8_t *ptr, uint8_t *ptrLen);

int libSliderOnePro_parseVersionInfo(const uint8_t *ptr, SliderVersionData *parsedData);

#ifdef __cplusplus
}
#endif

#endif
