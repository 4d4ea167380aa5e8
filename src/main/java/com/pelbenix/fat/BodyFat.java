package com.pelbenix.fat;

/**
 * The result getters take no arguments; Pelbenix reads them only after checkBodyInfo and
 * calculateImpedance have run.
 */
public class BodyFat {

    static {
        // Loads on class init; no native method below works without it.
        System.loadLibrary("BodyFat");
    }

    //计算阻抗是否接触不良
    public static native int calculateImpedance(int impedance);
    //检查体重、身高、年龄、性别
    public static native int checkBodyInfo(double weightKg, double heightCm, int age, int gender);
    //体脂率
    public static native double body_fat();
    //肌肉率
    public static native double muscle();
    //体内水分
    public static native double moisture();
    //骨重
    public static native double bone();
    //基础代谢
    public static native double bmr();
    //肥胖指数
    public static native double bmi();
    //内脏脂肪等级
    public static native double visceral_fat_l();
    //标准体重
    public static native double standard_weight();
    //体型
    public static native double weight_c();
    //脂肪量
    public static native double fat_mass();
    //去脂体重
    public static native double fat_free_mass();
    //身体年龄
    public static native double body_age();

}
