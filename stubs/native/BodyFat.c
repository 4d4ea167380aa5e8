/* Stand-in for the scale maker's libBodyFat (JNI for com.pelbenix.fat.BodyFat): body composition from the
   weight, height, age and gender last passed to checkBodyInfo and the impedance last passed to
   calculateImpedance. Published formulas: fat-free mass from resistance (Sun et al. 2003, NHANES III),
   skeletal muscle from resistance (Janssen et al. 2000), water as 73% of fat-free mass, BMR by
   Katch-McArdle, standard weight at BMI 22, body type by the Chinese BMI cut-offs (18.5/24/28).
   Error codes as Pelbenix names them: 1 impedance, 2 age, 3 weight, 4 height. */
#include <jni.h>

static double w = 70, h = 170, z = 500;
static int age = 25, male = 1;

JNIEXPORT jint JNICALL Java_com_pelbenix_fat_BodyFat_calculateImpedance(JNIEnv *e, jclass c, jint ohm)
{
    if (ohm < 200 || ohm > 1200) return 1;
    z = ohm;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbenix_fat_BodyFat_checkBodyInfo(JNIEnv *e, jclass c, jdouble kg, jdouble cm,
                                                                   jint years, jint gender)
{
    w = kg; h = cm; age = years; male = gender == 1;
    if (years < 10 || years > 99) return 2;
    if (kg < 10 || kg > 200) return 3;
    if (cm < 90 || cm > 220) return 4;
    return 0;
}

static double clamp(double v, double lo, double hi) { return v < lo ? lo : v > hi ? hi : v; }

static double bmi(void) { return w / (h / 100 * h / 100); }

/* Sun SS et al., Am J Clin Nutr 2003: FFM = -10.68 + 0.65 H^2/R + 0.26 W + 0.02 R (men),
   -9.53 + 0.69 H^2/R + 0.17 W + 0.02 R (women); H cm, R ohm, W kg. */
static double fat_rate(void)
{
    double ffm = male ? -10.68 + 0.65 * h * h / z + 0.26 * w + 0.02 * z
                      : -9.53 + 0.69 * h * h / z + 0.17 * w + 0.02 * z;
    return clamp((w - ffm) / w * 100, 3, 60);
}

static double fat_mass(void) { return w * fat_rate() / 100; }
static double ffm(void) { return w - fat_mass(); }

#define GETTER(name, expr) \
    JNIEXPORT jdouble JNICALL Java_com_pelbenix_fat_BodyFat_##name(JNIEnv *e, jclass c) { return (expr); }

GETTER(body_1fat, fat_rate())
/* Janssen I et al., J Appl Physiol 2000: SM = 0.401 H^2/R + 3.825 sex - 0.071 age + 5.102 (kg). */
GETTER(muscle, clamp((0.401 * h * h / z + 3.825 * male - 0.071 * age + 5.102) / w * 100, 10, 70))
GETTER(moisture, 0.73 * ffm() / w * 100)
/* bone mineral taken as about 5% of fat-free mass */
GETTER(bone, 0.05 * ffm())
GETTER(bmr, 370 + 21.6 * ffm())
GETTER(bmi, bmi())
/* own estimate of a 1-30 visceral fat level: rises with body fat above the healthy top and with age */
GETTER(visceral_1fat_1l, clamp(1 + (fat_rate() - (male ? 20 : 30)) / 2 + (age - 20) / 8.0, 1, 30))
GETTER(standard_1weight, 22 * h / 100 * h / 100)
/* 1 thin, 2 normal, 3 overweight, 4 obese */
GETTER(weight_1c, bmi() < 18.5 ? 1 : bmi() < 24 ? 2 : bmi() < 28 ? 3 : 4)
GETTER(fat_1mass, fat_mass())
GETTER(fat_1free_1mass, ffm())
/* own estimate: each point of body fat away from the middle of the healthy range counts half a year */
GETTER(body_1age, clamp(age + (fat_rate() - (male ? 15 : 25)) / 2, age - 10 < 10 ? 10 : age - 10, age + 10))
