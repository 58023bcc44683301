package com.belrero.gzgst.util;

/**
 * 对象转换帮助类，同com.belrero.util.ObjectHelper
 */
public class ObjectHelper extends com.belrero.util.ObjectHelper {
}
