package kd.hr.hies.common.constant;

/**
 * 标记一个枚举对应页面上的某个字段，字段标识由枚举的静态方法 pageFieldKey 给出。
 */
public interface PageFieldKey {
}
