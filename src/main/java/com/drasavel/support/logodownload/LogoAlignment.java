/*
 * Logo alignment choices, each with a display string. A constant can be converted to and from that
 * string and its position in declaration order.
 */
package com.drasavel.support.logodownload;

public enum LogoAlignment {
	 LEFT("Left"),
	 CENTER("Center"),
	 RIGHT("Right"),
	 ROLL1("Roll 1"),
	 ROLL2("Roll 2"),
	 TWIST("Twist");
	 
	 private final String value;
     LogoAlignment(String newValue) {
         value = newValue;
     }

     public String getValue() { 
     	return value; 
     }
     
     /**
      * Finds this constant's position by matching display strings case-insensitively, so CENTER
      * gives 1. Each constant matches itself, so the count after the loop is never returned.
      */
     public int getIndex() {
    	 int index = 0;
    	 
        for (LogoAlignment type : LogoAlignment.values()) {
         	if ( type.getValue().equalsIgnoreCase(value) ) { 
          	   return index; 
              } 
         	
         	index++;
         }
         
         return index;
     }
     
     public static LogoAlignment fromValue(String value) { 
         for (LogoAlignment type : LogoAlignment.values()) {
         	if ( type.getValue().equalsIgnoreCase(value) ) { 
              return type; 
          } 
         }
         return null; 
     }
     
     /**
      * Inverse of getIndex: 3 gives ROLL1, and a negative or too-large index returns null.
      */
     public static LogoAlignment fromIndex(int index) { 
    	 int cnt = 0;
         for (LogoAlignment type : LogoAlignment.values()) {
        	 if ( cnt == index ) { 
               return type; 
           } 
        	 cnt++;
         }
         return null; 
     }
}
