/*
 * Wraps a java.util.logging Logger that writes level-filtered messages, optionally to a rotating
 * log file. Each public log method first checks the enable flag and the level bit mask, then
 * formats a line with getMessage and hands it to the Logger. When a file name is set, refreshLog
 * closes and removes every handler on the Logger and attaches a new FileHandler, so changing the
 * name or the count reopens the file. Both constructors set the process-wide SimpleFormatter
 * format property before obtaining the Logger.
 */
package com.drasavel.support.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TECJLog implements IJLog{

    private boolean mIsEnable;
    
    protected Logger LOGGER;
    protected int LOG_LEVEL;
    protected int LOG_COUNT;
    /**
     * A null or empty name means no file handler is created, and the Logger keeps whatever
     * handlers it already has.
     */
    protected String LOG_FN = "";
    /**
     * 생성자
     *
     */
    public TECJLog(String javaName, int level) {
        //1970-01-01 00:00  Exxx MESSAJGE
        System.setProperty(
            "java.util.logging.SimpleFormatter.format","[%1$tF %1$tT:%1$tL] [%4$-7s] %5$s %n");

        // Logger.getLogger returns the same Logger for the same name, so instances sharing a name
        // also share its handlers.
        LOGGER = Logger.getLogger(javaName);
        LOG_LEVEL = level;
        refreshLog();
        mIsEnable = true;

    }

    public TECJLog(String javaName,String filename, int level, int count) {
        //1970-01-01 00:00  Exxx MESSAJGE
        System.setProperty(
            "java.util.logging.SimpleFormatter.format","[%1$tF %1$tT:%1$tL] [%4$-7s] %5$s %n");

        LOGGER = Logger.getLogger(javaName);
        LOG_FN = filename;
        LOG_COUNT = count;
        LOG_LEVEL = level;
        refreshLog();
        mIsEnable = true;
    }

    /*
     * 로그 파일 핸들러를 다시 생성한다.
     */
    private void refreshLog(){
        if(LOG_FN==null || LOG_FN.isEmpty()){
            return;
        }
        
        //기존의 로그를 닫는다.
        if(LOGGER.getHandlers().length>0){
            // Closing first releases the old file before a new FileHandler opens one; this also
            // removes handlers that this class did not add.
            closeFile();
        }
 
        //로거가 없는 경우에만 적용한다.
        if(LOGGER.getHandlers().length<=0){
            try {
                // Rotates at 1024000 bytes across LOG_COUNT files in append mode. Any failure to
                // open is swallowed, leaving the Logger with no handlers of its own.
                FileHandler hFile = new FileHandler(LOG_FN, 1024000, LOG_COUNT, true);
                SimpleFormatter formatter = new SimpleFormatter();
                hFile.setFormatter(formatter);
                LOGGER.addHandler(hFile);
                // Records no longer also go to parent handlers such as the console; Level.ALL
                // leaves all filtering to LOG_LEVEL.
                LOGGER.setUseParentHandlers(false);
                LOGGER.setLevel(Level.ALL);
            } catch (SecurityException | IOException ex) {
            } catch (Exception ex) {
            }
        }
    }

    public void displayLogLevel(){
        String message ="*** log level : ";
        // Checked in the order TRACE, INFO, WARN, ERROR, so a mask of 0x0005 yields "INFO ERROR ".
        // It is written regardless of the mask or the enable flag.
        if((LOG_LEVEL & LOG_LVL_TRAC) == LOG_LVL_TRAC){
            message+="TRACE ";
        }
        
        if((LOG_LEVEL & LOG_LVL_INFO) == LOG_LVL_INFO){
            message+="INFO ";
        }
        
        if((LOG_LEVEL & LOG_LVL_WARN) == LOG_LVL_WARN){
            message+="WARN ";
        }
        
        if((LOG_LEVEL & LOG_LVL_ERRO) == LOG_LVL_ERRO){
            message+="ERROR ";
        }
        LOGGER.info(message);
    }
    
    public void setLogLevel(int level){
        LOG_LEVEL = level;
        displayLogLevel();
    }
    
    public void setLogCount(int count){
        LOG_COUNT = count;
        // Reopens the file so the new rotation count takes effect.
        refreshLog();
    }

    /*
     * 로그 작성시 사용 여부를 설정 하도록 한다.
     */
    public void setEnable(boolean isEnable){
        mIsEnable = isEnable;
    }

    /*
     * 변경되는 파일에 대해서 로그 정보를 재생성한다.
     */
    public void setLogFilename(String filename){
        LOG_FN = filename;
        refreshLog();
    }

    /*
     * ERROR 수준에서 사용할 메소드
     */ 
    public void logError(int event_code, String message) {

        if(!mIsEnable){ return; }
        if((LOG_LEVEL & LOG_LVL_ERRO) != LOG_LVL_ERRO){ return; }
        LOGGER.severe(getMessage(0, LOG_HINT.MSG_ERROR.getValue(), event_code, message));
    }

    public void logException(int event_code, Exception ex) {
        if(!mIsEnable){ return; }
        if((LOG_LEVEL & LOG_LVL_ERRO) != LOG_LVL_ERRO){ return; }
        // An exception without a message produces "msg : null".
        String message = "msg : " + ex.getMessage();

        LOGGER.severe(getMessage(1, LOG_HINT.MSG_ERROR.getValue(), event_code, message));
    }

    public void logWarn(int event_code, String message){
        if(!mIsEnable){ return; }
        if((LOG_LEVEL & LOG_LVL_WARN) != LOG_LVL_WARN){ return; }
        LOGGER.warning(getMessage(2,LOG_HINT.MSG_WARN.getValue(), event_code, message));
    }

    public void logInfo(LOG_HINT token, int event_code, String message){
        if(!mIsEnable){ return; }
        if((LOG_LEVEL & LOG_LVL_INFO) != LOG_LVL_INFO){ return; }
        LOGGER.info(getMessage(4,token.getValue(),  event_code, message));
    }

    public void logTrace(LOG_HINT token, int event_code, String message){
        if(!mIsEnable){ return; }
        if((LOG_LEVEL & LOG_LVL_TRAC) != LOG_LVL_TRAC){ return; }
        // Trace lines carry code "TRC" (index 3) but are written at the Logger's INFO level.
        LOGGER.info(getMessage(3,token.getValue(),  event_code, message));
    }

    /**
     * Builds, for example, "[PID:00012][WAR007xx] text" for thread id 12, code 2, token 3 and
     * event 7. The PID field holds the current thread id, not a process id. Event codes are
     * zero-padded to three digits, and larger ones print in full.
     */
    private String getMessage(int code,int token,  int event_code, String message){
        String msg = "";
        long threadId=0;

        threadId = Thread.currentThread().getId();
        msg  = "[PID:" + String.format("%05d",threadId)+"]";
        msg += "[" + LOG_CODE[code]+ String.format("%03d",event_code) 
            + LOG_TOKEN[token] + "] " + message;
        
        return msg;
    }

    public boolean isLevel(int level){
        // True only when every bit of level is set in the mask; level 0 is always true.
        if((LOG_LEVEL & level) == level){
            return true;
        } else {
            return false;
        }
    }

    /**
      * 로거 파일이 열려 있으면, 이 파일을 닫음
      */
    private void closeFile() {
        // Flushes and closes each handler, then removes them from the front until none remain.
        for (int index = 0; index < LOGGER.getHandlers().length; index++) {
            LOGGER.getHandlers()[index].flush();
            LOGGER.getHandlers()[index].close();
        }

        while (LOGGER.getHandlers().length > 0) {
            LOGGER.removeHandler(LOGGER.getHandlers()[0]);
        }
    }
}
