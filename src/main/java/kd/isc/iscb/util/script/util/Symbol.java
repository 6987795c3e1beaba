/*
 * Classifies single characters for the script reader and tokenizer, with two helpers that consume
 * input from a ScriptReader. Characters travel as ints so negative codes can flow through. Every
 * negative code counts as end of input for isEOF and toString, and -1 is also a block end,
 * statement end, path end and terminator. -2 counts as a block or statement start and as a
 * terminator. The bracket and punctuation sets also accept full-width forms alongside ASCII.
 */
package kd.isc.iscb.util.script.util;

import kd.isc.iscb.util.script.parser.ScriptReader;

public final class Symbol {

    public static final char AT = '@';

    //跳过空白字符，返回第一个非空白字符
    public static int skipWhiteSpace(ScriptReader reader){
        
        // The returned character has already been consumed from the reader, so the caller must use
        // it rather than read again. Negative codes are not whitespace, so the loop stops at end
        // of input.
        int c = reader.read();

        while(isWhiteSpace(c)){

            c = reader.read();

        }

        return c;

    }

    //是否为空白字符（unicode表）
    public static boolean isWhiteSpace(int c){
        
        // Treats every control code from 0 to 31, the space, and the byte order mark U+FEFF as
        // whitespace.
        if(c >= 0&&c <= 32||c == '\uFEFF'){

            return true;

        }
        else{

            return false;

        }

    }

    public static boolean isOperater(int c){
    	
        switch(c){

            case '.':
            case '+':
            case '-':
            case '*':
            case '/':
            case '%':
            case '\\':
            case ':':
            case '?':
            case '&':
            case '=':
            case '^':
            case '|':
            case '~':
            case '>':
            case '<':
            case '!':
            // The full-width colon counts as an operator as well, matching the ASCII ':' above.
            case '：':
                return true;
            default:
                return false;

        }

    }

    /**
     * A word ends at whitespace, an operator character or a terminator, so "a+b" splits before
     * '+'.
     */
    public static boolean isSeperator(int c){
        
        if(isWhiteSpace(c)){

            return true;

        }
        else if(isOperater(c)){

            return true;

        }
        else{

            return isTerminater(c);

        }

    }

    //字母及下划线校验
    public static boolean isAlphabet(int c){
    	
        // ASCII letters and underscore only; non-ASCII letters return false.
        if(c >= 'A'&&c <= 'Z'){//大写
            
            return true;

        }
        else if(c >= 'a'&&c <= 'z'){//小写
            
            return true;

        }
        else if(c == '_'){//下划线
            
            return true;

        }
        else{
        	
            return false;

        }

    }

    public static boolean isDigital(int c){
        
        if(c >= '0'&&c <= '9'){

            return true;

        }
        else{

            return false;

        }

    }

    public static boolean isStatementStart(int c){
    	
        switch(c){

            // Accepts the same set as isBlockStart, including the special code -2.
            case -2:
            case '(':
            case '{':
            case '（':
            case '｛':
            case '['://方括号
                return true;
            default:
                return false;

        }

    }

    public static boolean isBlockStart(int c){
        switch(c){

            case -2:
            case '(':
            case '{':
            case '（':
            case '｛':
            case '[':
                return true;
            default:
                return false;

        }

    }

    public static boolean isBlockEnd(int c){
        switch(c){

            case -1:
            case ')':
            case '}':
            case '）':
            case '｝':
            case ']':
                return true;
            default:
                return false;

        }

    }

    public static boolean isStatementEnd(int c){
        switch(c){

            case -1:
            case ')':
            case '}':
            case ']':
            // Unlike isBlockEnd, separators also end a statement, so in "a, b" the first statement
            // ends at ','.
            case ':':
            case ',':
            case ';':
            case '）':
            case '｝':
            case '：':
            case '，':
            case '；':
                return true;
            default:
                return false;

        }

    }

    public static boolean isPathEnd(int c){
    	
        switch(c){

            // A path ends only at a comma, a semicolon or a negative code, so brackets, dots and
            // colons may appear inside it.
            case -1:
            case ',':
            case ';':
            case '，':
            case '；':
                return true;
            default:
                return false;

        }

    }

    public static boolean isTerminater(int c){
        
        switch(c){

            // Quotes and the backtick are terminators but not statement ends, so they stop a word
            // without closing a statement.
            case '"':
            case '\'':
            case '(':
            case ')':
            case '[':
            case ']':
            case '{':
            case '}':
            case ',':
            case ':':
            case ';':
            case '`':
            case '（':
            case '）':
            case '｛':
            case '｝':
            case '，':
            case '：':
            case '；':
            case -2:
            case -1:
                return true;
            default:
                return false;

        }

    }

    public static boolean isEOF(int c){
    	
        if(c < 0){

            return true;

        }
        else{

            return false;

        }

    }

    public static String toString(int c){
    	
        if(c >= 0){

            return String.valueOf((char)c);

        }
        else{

            return "{eof}";

        }

    }

    public static boolean isNumber(int c){
    	
        // A leading '.' also counts, so ".5" is recognised as the start of a number.
        if(isDigital(c)||c == '.'){

            return true;

        }
        else{

            return false;

        }

    }

    public static void readToLineEnd(ScriptReader reader){

        // Checks isEOF before each read, and the line break itself is consumed; for "\r\n" only
        // the '\r' is read, leaving '\n' for the next call.
        for(;;){

            if(reader.isEOF()){

                return;

            }

            int c = reader.read();

            if(c == '\r'||c == '\n'){

                break;

            }

        }

    }

    public static boolean isAt(int c){
        
        if(c == '@'){

            return true;

        }
        else{

            return false;

        }

    }

    public static boolean isWhitespaceOrTerminator(int c){
    	
        if(isTerminater(c)){

            return true;

        }
        if(isWhiteSpace(c)){

            return true;

        }
        return false;

    }

}
