/*
 * Classifies a password against fixed strength rules. The constructor rejects null or empty input,
 * stores the text, and works out once whether it holds a digit, a lowercase letter and an
 * uppercase letter. Each check method then combines those three flags with a length bound or a
 * regular expression over the stored text, and returns true when that one rule holds. The rules
 * are independent and can overlap, so the caller picks which ones to test and in which order.
 */
package com.mibetia.qds.util;

import java.util.regex.Pattern;

public class PwdHelper {
    private final boolean hasDigit;// 是否有数字
    private final boolean hasLowerCase;// 是否有小写字母
    private final boolean hasUpperCase;// 是否有大写字母
    private final String pwd;

    /**
     * 密码格式检查辅助类
     *
     * @param pwd 用户输入的密码
     */
    public PwdHelper(String pwd) {
        // Null and empty input are both rejected with NullPointerException, so every later method
        // can assume at least one character.
        if (pwd == null || pwd.isEmpty()) {
            throw new NullPointerException("pwd is null or empty");
        }

        this.pwd = pwd;

        // Each pattern must match the whole string, so the leading and trailing .* let one
        // character of the class anywhere count; "ab3" gives hasDigit and hasLowerCase true,
        // hasUpperCase false.
        Pattern digitPattern = Pattern.compile(".*\\d+.*");
        Pattern lowerCasePattern = Pattern.compile(".*[a-z]+.*");
        Pattern upperCasePattern = Pattern.compile(".*[A-Z]+.*");
        hasDigit = digitPattern.matcher(pwd).matches();//是否有数字
        hasLowerCase = lowerCasePattern.matcher(pwd).matches();//是否有小写字母
        hasUpperCase = upperCasePattern.matcher(pwd).matches();//是否有大写字母
    }

    /**
     * 1.长度6~20之内，且仅能输入数字或字母(区分大小写)
     *
     * @return 是否符合该条规则
     */
    public boolean isPwd() {
        return pwd.matches("^[0-9a-zA-Z]{6,20}$");
    }

    /**
     * A 仅有小写或大写或数字组成，没有混合，且大于等于6位小于等于8位
     */
    public boolean pwdLowA() {
        return pwd.matches("^[0-9]{6,8}$|[A-Z]{6,8}$|[a-z]{6,8}$");
    }

    /**
     * B 9-20位，仅由一种字符组成，且有相同字符连续出现3次及以上
     */
    public boolean pwdLowB() {
        if (pwd.length() < 9) return false;

        // The first character found three times in a row decides the result. For "aaabcdefg", 'a'
        // is found, then the whole text is 9–20 lowercase letters, so the result is true. With no
        // triple run, the loop ends and returns false.
        for (int i = 0; i < pwd.length(); i++) {
            String preStr = pwd.substring(i, i + 1);//取出每一个字符

            //判断该字符是否连续出现三次——如果是，再判断是否全部由同一种字符组成
            if (Pattern.matches(".*" + Pattern.quote(preStr + preStr + preStr) + ".*", pwd)) {
                return pwd.matches("[0-9]{9,20}|[A-Z]{9,20}|[a-z]{9,20}");
            }
        }
        return false;
    }

    /**
     * C 大写字母，小写字母，数字三种类型字符的任意两种组合，且小于等于8位
     */
    public boolean pwdLowC() {
        if (pwd.length() > 8) return false;

        // Exactly two of the three classes must be present: "abc123" (lower and digit) passes,
        // while "Ab1" with all three fails.
        return (!hasDigit && hasLowerCase && hasUpperCase) ||
                (hasDigit && !hasLowerCase && hasUpperCase) ||
                (hasDigit && hasLowerCase && !hasUpperCase);
    }


    /**
     * 1、9-20位，仅由一种字符组成，没有相同字符连续超过2位
     */
    public boolean pwdMiddleA() {
        if (pwd.length() < 9) return false;

        for (int i = 0; i < pwd.length(); i++) {
            String preStr = pwd.substring(i, i + 1);//取出每一个字符

            //判断该字符是否连续出现三次——如果是就return false
            if (Pattern.matches(".*" + Pattern.quote(preStr + preStr + preStr) + ".*", pwd)) {
                return false;
            }
        }
        return pwd.matches("[0-9]{9,20}|[A-Z]{9,20}|[a-z]{9,20}");
    }

    /**
     * 2. 大写字母，小写字母，数字三种类型字符的任意两种组合，且大于等于9位
     */
    public boolean pwdMiddleB() {
        if (pwd.length() < 9) return false;

        return (!hasDigit && hasLowerCase && hasUpperCase) ||
                (hasDigit && !hasLowerCase && hasUpperCase) ||
                (hasDigit && hasLowerCase && !hasUpperCase);
    }

    /**
     * 3. 大写字母，小写字母二种类型字符的组合，且小于等于8位
     */
    public boolean pwdMiddleC() {
        if (pwd.length() > 8) return false;

        return hasLowerCase && hasUpperCase;//小写字母、大写字母都有，数字不要求
    }


    /**
     * 密码强度重度，计算规则为大写字母、小写字母都必须有，且长度大于等于9
     */
    public boolean pwdHigh() {
        if (pwd.length() < 9) return false;

        return hasLowerCase && hasUpperCase;//小写字母、大写字母都有，数字不要求
    }
}
