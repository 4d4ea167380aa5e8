/*
 * Wraps the native BodyFat calls for one person's measurement. checkBodyInfo stores the profile
 * and keeps the native check's error code. getBodyParams then runs the impedance check and either
 * copies every native result into the public ly fields or zeroes them. checkBodyInfo must come
 * first, because getBodyParams judges the profile only by the code that the latest check left
 * behind.
 */
package com.pelbenix.fat;

public class Pelbenix {

    private double weightKg = 70.0;
    private double heightCm = 170.0;
    private int age = 25;
    private int gender = 1;//Male

    /**
     * Starts at 0, which equals ErrorNone, so getBodyParams treats a profile that was never
     * checked as valid.
     */
    private int bodyError;
    //性别
    public static final int Female = 0;
    public static final int Male = 1;
    //身体错误码
    public static final int ErrorNone = 0;
    public static final int ErrorImpedance = 1;
    public static final int ErrorAge = 2;
    public static final int ErrorWeight = 3;
    public static final int ErrorHeight = 4;
    //身体指标
    public double lyBodyFatRate;
    public double lyMuscleRate;
    public double lyWaterPercentage;
    public double lyBoneKg;
    public double lyBMR;
    public double lyBMI;
    public double lyVFaL;
    public double lyIdealWeight;
    public double lyWeightC;
    public double lyFatMass;
    public double lyFatFreeMass;
    public double lyBodyAge;

    public Pelbenix() {
    }

    public int checkBodyInfo(double weightKg, double heightCm, int age, int gender) {
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.age = age;
        this.gender = gender;
        bodyError = BodyFat.checkBodyInfo(weightKg, heightCm, age, gender);
        return bodyError;
    }

    public int getBodyParams(int impedance) {
        // The impedance check runs on every call, even when bodyError has already failed.
        int error = BodyFat.calculateImpedance(impedance);
        // Results are read only when both the profile code and the impedance code are ErrorNone.
        if (bodyError == ErrorNone && error == ErrorNone) {
            lyBodyFatRate = BodyFat.body_fat();
            lyMuscleRate = BodyFat.muscle();
            lyWaterPercentage = BodyFat.moisture();
            lyBoneKg = BodyFat.bone();
            lyBMR = BodyFat.bmr();
            lyBMI = BodyFat.bmi();
            lyVFaL = BodyFat.visceral_fat_l();
            lyIdealWeight = BodyFat.standard_weight();
            lyWeightC = BodyFat.weight_c();
            lyFatMass = BodyFat.fat_mass();
            lyFatFreeMass = BodyFat.fat_free_mass();
            lyBodyAge = BodyFat.body_age();
            return Pelbenix.ErrorNone;
        } else {
            // Every result is reset, so values from an earlier successful call never survive a
            // failed one.
            lyBodyFatRate = 0.0;
            lyMuscleRate = 0.0;
            lyWaterPercentage = 0.0;
            lyBoneKg = 0.0;
            lyBMR = 0.0;
            lyBMI = 0.0;
            lyVFaL = 0.0;
            lyIdealWeight = 0.0;
            lyWeightC = 0.0;
            lyFatMass = 0.0;
            lyFatFreeMass = 0.0;
            lyBodyAge = 0.0;
            // BMI is still read unless the profile failed on weight or height. For example,
            // ErrorAge or a bad impedance keeps a real BMI, while ErrorWeight leaves it at 0.0.
            if ((bodyError != Pelbenix.ErrorWeight) && (bodyError != Pelbenix.ErrorHeight)) {
                lyBMI = BodyFat.bmi();
            }
            //报错时只返回BMI
            return bodyError != ErrorNone ? bodyError : error;
        }
    }
}
