/*
 * Parses numeric literals into boxed Java number types by suffix and length, and brings mixed
 * operands to one shared type before arithmetic. getType maps each value to a code, and a smaller
 * code wins. normalize takes the smallest code among the operands, rewrites the array in place
 * through one of the private to* helpers, and returns the resulting code. negate flips the sign of
 * a single supported number, and isNumberFlag tells a reader which characters may follow digits in
 * a literal.
 */
package kd.isc.iscb.util.script.util;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class Numeric {

    /**
     * Codes run from VARIANT, then widest to narrowest; VARIANT marks anything that is not one of
     * the listed number classes.
     */
    public static final int VARIANT = 0;//变量
    public static final int DECIMAL = 1;//decimal
    public static final int DOUBLE = 2;//double
    public static final int FLOAT = 3;//float
    public static final int BIGINT = 4;//bigint
    public static final int LONG = 5;//long
    public static final int INT = 6;//int
    public static final int SHORT = 7;//short
    public static final int BYTE = 8;//byte

    /**
     * Suffixes are tested before plain digits, and the exponent check comes before the F/D check,
     * so "1e3" becomes Double 1000.0 and "2.5F" becomes Double 2.5, never a Float. Unsuffixed text
     * with a dot becomes a BigDecimal. Otherwise length picks the type: "12" is an Integer,
     * "1234567890" (10 characters) a Long, and 20 or more characters a BigInteger. Malformed text
     * makes the matching parse method throw NumberFormatException.
     */
    public static Number parse(String s){
        
        Number value;

        if(s.endsWith("L") || s.endsWith("l")){

            value = Long.parseLong(s.substring(0, s.length() - 1));//long

        }
        else if(s.endsWith("N") || s.endsWith("n")){

            value = new BigDecimal(s.substring(0, s.length() - 1));//bigdecimal

        }
        else if(s.contains("E") || s.contains("e")){
            
            value = Double.parseDouble(s);//double

        }
        else if(s.endsWith("V") || s.endsWith("v")){

            value = new BigInteger(s.substring(0, s.length() - 1));//biginteger

        }
        else if(s.endsWith("F") || s.endsWith("f") || s.endsWith("D") || s.endsWith("d")){

            value = Double.parseDouble(s.substring(0, s.length() - 1));//float or double
            
        }
        else if(s.indexOf('.') >= 0){

            value = new BigDecimal(s);//decimal

        }
        else if(s.length() < 10){

            value = Integer.parseInt(s);//int

        }
        else if(s.length() < 19 || s.length() == 19 && s.compareTo("9223372036854775807") <= 0){

            // 19 digits fit a long only up to Long.MAX_VALUE; digit strings of one length compare as numbers
            value = Long.parseLong(s);//long

        }
        else{
            
            value = new BigInteger(s);//bigint

        }
   
        return value;

    }

    /**
     * 进行数字类型的兼容
     * @param values
     * @return 返回计算后的数值类型
     */
    public static int normalize(Object[] values){
    	
        // min starts at INT, so SHORT and BYTE can never be the result and are widened to INT. max
        // starts at 0 so it rises to the narrowest code seen. With an empty array, min stays 6 and
        // max stays 0, the check below fails, and INT is returned with nothing changed.
        int min = INT;
        int max = 0;
        
        for(Object v : values){

            int ct = getType(v);
            
            if(ct < min) min = ct;

            if(ct > max) max = ct;

        }
        
        if(min == max&&min<=INT&&min!=FLOAT&&min!=VARIANT){
            
        	//如果类型一致，不进行兼容处理，如果类型一致但是Float或字符串类型则需要进行类型转换
            return min;

        }
        
        switch(min){

            // Any non-number makes min VARIANT; only string builders are turned into Strings, and
            // numeric entries are left as they are.
            case VARIANT:
                toString(values);//字符串
                return VARIANT;
                
            case DECIMAL:
                toDecimal(values);//decimal
                return DECIMAL;
                
            case DOUBLE:
            case FLOAT:
                toDouble(values);//float or double
                return DOUBLE;
                
            case BIGINT:
                toBigInteger(values);//bigint
                return BIGINT;
                
            case LONG:
                toLong(values);//long
                return LONG;
                
            case INT:
            case SHORT:
            case BYTE:
                toInteger(values);//int
                return INT;
                
            default:
                throw new UnsupportedOperationException(new StringBuilder("unexpected type {").append(min).append("}.").toString());

        }

    }

    private static void toString(Object[] values){
    	
        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof StringBuilder||v instanceof StringBuffer){

                values[i] = v.toString();

            }
        }   

    }

    private static void toDouble(Object[] values){
    	
        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof Double){

            }
            else{

                values[i] = ((Number)v).doubleValue();

            }
        }   

    }

    private static void toInteger(Object[] values){
    	
        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof Integer){

            }
            else{

                values[i] = ((Number)v).intValue();

            }
        }   

    }

    private static void toBigInteger(Object[] values){
    	
        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof BigInteger){

            }
            else{

                // Only integer classes can reach here, so their text is always a valid BigInteger
                // string.
                values[i] = new BigInteger(v.toString());

            }
            
        }  

    }

    private static void toDecimal(Object[] values){

        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof BigDecimal){

            }
            else{
                try{
                    // Going through toString keeps a Double's printed digits, so 0.1 becomes
                    // exactly 0.1 rather than its binary expansion. Text that BigDecimal rejects,
                    // such as a Double's NaN or Infinity, is rethrown with the offending value in
                    // the message.
                    values[i] = new BigDecimal(v.toString());
                }
                catch(Exception e){
                	throw new IllegalArgumentException(new StringBuilder("'").append(v).append("' is invalid number format!").toString(), e);
                }
            }
            
        }  

    }

    private static void toLong(Object[] values){

        for(int i=0; i<values.length; i++){

            Object v = values[i];

            if(v instanceof Long){

            }
            else{
                values[i] = ((Number)v).longValue();
            }
            
        }  

    }

    /**
	 * 返回数字型标识
	 * @param v
	 * @return
	 */
    public static int getType(Object v){
    	
        // null fails every instanceof test and falls through to VARIANT.
        if(v instanceof Integer){

            return INT;

        }
        else if(v instanceof Long){
            
            return LONG;

        }
        else if(v instanceof BigDecimal){
            
            return DECIMAL;

        }
        else if(v instanceof Double){
            
            return DOUBLE;

        }
        else if(v instanceof Float){
            
            return FLOAT;

        }
        else if(v instanceof BigInteger){
            
            return BIGINT;

        }
        else if(v instanceof Byte){
            
            return BYTE;

        }
        else if(v instanceof Short){
            
            return SHORT;

        }
        else{
            
            return VARIANT;

        }

    }

    /**
     * 表述数字的相反数
     * @param value
     * @return
     */
    public static Number negate(Number value){
    	
        // A null operand yields null, and any Number class not listed below throws with its class
        // name.
        if(value == null) return null;

        if(value instanceof Integer){

            // Negation wraps at the end of the range, so Integer.MIN_VALUE negates to itself; the
            // same holds for Long.MIN_VALUE.
            return -((Integer)value).intValue();//int

        }
        else if(value instanceof Long){
            
            return -((Long)value).longValue();//long

        }
        else if(value instanceof Double){
            
            return -((Double)value).doubleValue();//double

        }
        else if(value instanceof BigDecimal){
            
            return ((BigDecimal)value).negate();//bigdecimal

        }
        else if(value instanceof BigInteger){
            
            return ((BigInteger)value).negate();//biginteger

        }
        else if(value instanceof Short){
            
            // Unary minus promotes short and byte to int, so these two branches return an Integer,
            // not a Short or Byte.
            return -((Short)value).shortValue();//short

        }
        else if(value instanceof Byte){
            
            return -((Byte)value).byteValue();//byte

        }
        else if(value instanceof Float){
            
            return -((Float)value).floatValue();//float

        }
        else{
            
            throw new UnsupportedOperationException(new StringBuilder("-").append(value.getClass().getName()).toString());

        }

    }

    /**
     * 判断是否为数字类型标识字符
     * @param c
     */
    public static boolean isNumberFlag(int c){
    	
        // Covers the suffix letters parse reads (L, N, V, F, D) and the exponent mark E in both
        // cases, plus lowercase x.
        if(c == 'F'||c == 'L'||c == 'N'||c == 'V'||c == 'E'||c == 'D'||c == 'f'||c == 'l'||c == 'n'||c == 'v'||c == 'e'||c == 'd'||c == 'x'){

            return true;

        }
        else{

            return false;

        }

    }

}
