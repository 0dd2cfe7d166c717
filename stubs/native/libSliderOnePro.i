/*
 * SWIG interface of the slider protocol library. The Java side sees frames as
 * short[] and every pointer parameter as an array, so results can come back
 * through one-element arrays.
 */

%module libSliderOnePro

%{
#include "libSliderOnePro.h"
%}

%include <stdint.i>
%include <arrays_java.i>

%apply unsigned char[] { uint8_t *, const uint8_t * };
%apply float[] { float *, const float * };
%apply int[] { int * };

%include "libSliderOnePro.h"
