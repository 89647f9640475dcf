package com.drasavel.support.logodownload.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.logodownload.ImageConversionType;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.LogoAlignment;
import com.drasavel.support.logodownload.MethodType;
import com.drasavel.support.logodownload.TargetMemory;

import java.util.ArrayList;

public class DNP1200Limitation {

	private TECJLog mTecLog;
	private static final int FIXED_JOB = 2;
	private String mLatestErrorMessage;
	
	public DNP1200Limitation(TECJLog tecLog){
		mTecLog = tecLog;
		mLatestErrorMessage = "";
	}
	
    /**
     * This is the number of steps sendProcedure expects: one connect step, one step per 1024-byte
     * chunk (the last chunk may be shorter), and one disconnect step. Example: 2500 bytes gives
     * 2+2+1 = 5 steps.
     */
    public int getPredictedSendingCount(byte[] command) {
        return (FIXED_JOB +
        		(command.length/1024) +
        		(command.length%1024 == 0 ? 0 : 1));
    }
    
    /**
     * Call this with step going from 0 to getPredictedSendingCount-1. Step 0 connects, steps 1..n
     * each send one chunk, and the last step disconnects. Any failure disconnects and sets the
     * error message.
     */
    public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands){
    	mLatestErrorMessage = "";
	    if(step == 0) {
	    	long res = printerInfo.connectToThis(1000);
	        if(res != 0) {
	        	printerInfo.disconnect();
	        	mLatestErrorMessage = "Can't Initialize Port";
	            return false;
	        }
	    }
	    else if(CommonFunction.isWithInRange(1, 
	    		step, 
	    		getPredictedSendingCount(commands)-FIXED_JOB))
	    {
	    	// The chunk for this step starts at (step-1)*1024, and the last chunk holds only what
	    	// remains.
	    	int index = (step - 1)*1024;
	    	int size = Math.min(1024, 
					 commands.length-(step-1)*1024);
	    	// A short write is counted as a failure, and the port is closed before returning.
	    	if(printerInfo.send(commands, index, size, 10000) != size)
	    	{
	        	printerInfo.disconnect();
	        	mLatestErrorMessage = "Can't Send a part of Command";
	            return false;
	        }
	    }
	    else if(step == getPredictedSendingCount(commands)-1) {
	        printerInfo.disconnect();
	    }
	    return true;
    }
    
    public String getLatestErrorMessage(){
    	return mLatestErrorMessage;
    }
    
	public byte[] getOutputCommand(MethodType method, ImageInformation imageInfo){
		return (method == MethodType.DOWNLOAD_LOGO ? getDownloadLogoCommand(imageInfo) : 
				method == MethodType.PRINT_LOGO ? getPrintLogoCommand(imageInfo) :
				method == MethodType.DELETE_LOGO ? getDeleteLogoCommand(imageInfo) :
				method == MethodType.WATERMARK_OPTION ? getEnableDisableWatermarkCommand(imageInfo) :
				method == MethodType.TOP_LOGO_SETTING ? getEnableDisableTopLogoCommand(imageInfo) :
				method == MethodType.BOTTOM_LOGO_SETTING ? getEnableDisableBottomLogoCommand(imageInfo) :
				getPrintImageCommand(imageInfo));
	}
	
	private byte[] getDownloadLogoCommand(ImageInformation imageInfo){
		byte[] 	bitmapArray = new byte[imageInfo.imageArray.length],
				sendCommand = null;
		try{
			System.arraycopy(imageInfo.imageArray, 0, bitmapArray, 0, bitmapArray.length);
		}catch(Exception ex){
			return null;
		}
    	// The input polarity is inverted before encoding. This runs on the copy, so the caller's
    	// imageArray is never changed.
    	for(int i=0;i<bitmapArray.length;i++){ bitmapArray[i] = (byte) (~bitmapArray[i] & 0xFF); } //Negative,bit flip
		
		int imageWidth = imageInfo.width,
			imageHeight = imageInfo.height; 
		
		boolean isGrayscale = imageInfo.conversion == ImageConversionType.GRAYSCALE;
		
		// Monochrome needs one plane and grayscale needs four, and each plane carries one leading
		// color character. Example: 100x10 gray gives 13*10*4+4 = 524 bytes.
		int convertedImageSize = (((imageWidth + 7)/8)*imageHeight)*(isGrayscale ? 4 : 1) + (isGrayscale ? 4 : 1); //extra 1 per color is the color character
		int totalCommandSize = /*parameters*/10 + convertedImageSize;
		
		sendCommand = new byte[
		                       /*GS 8 L*/ 3 + /*size*/4 + totalCommandSize
			                  ];
		
		int commandIndex = 0;
		
		//GS 8 L
		sendCommand[commandIndex++] = 0x1D;
		sendCommand[commandIndex++] = 0x38;
		sendCommand[commandIndex++] = 0x4C;
		
		//Param (size, 4 bytes)
		sendCommand[commandIndex++] = (byte)(totalCommandSize%256);     //size byte 1
		sendCommand[commandIndex++] = (byte)(totalCommandSize/256);     //size byte 2
		sendCommand[commandIndex++] = (byte)(totalCommandSize/65536);   //size byte 3
		// The size is little-endian over 4 bytes. The bytes from /256 upward are cast, so only the
		// low 8 bits of each quotient are kept.
		sendCommand[commandIndex++] = (byte)(totalCommandSize/16777216);//size byte 4
		
		//Parameters
		sendCommand[commandIndex++] = '0';
		sendCommand[commandIndex++] = (byte) (imageInfo.memory == TargetMemory.FLASH ? 'C' : 'S');
		sendCommand[commandIndex++] = (byte) (isGrayscale ? '4' : '0');
		sendCommand[commandIndex++] = (byte) imageInfo.keyCode1;
		sendCommand[commandIndex++] = (byte) imageInfo.keyCode2;
		sendCommand[commandIndex++] = (byte) (isGrayscale ? 4 : 1);
		sendCommand[commandIndex++] = (byte)(imageWidth%256);
		sendCommand[commandIndex++] = (byte)(imageWidth/256);
		sendCommand[commandIndex++] = (byte)(imageHeight%256);
		sendCommand[commandIndex++] = (byte)(imageHeight/256);
		
		// Raster data
		if(!isGrayscale){
			sendCommand[commandIndex++] = '1';
			// In monochrome the inverted input is copied as-is, so its length must equal
			// stride*height or the array copy throws.
			System.arraycopy(bitmapArray, 0, sendCommand, commandIndex, 
					bitmapArray.length);
		}
		else{
			int convertedStride = (imageWidth + 7)/8;
			// The four planes sit back to back, each being one color character plus stride*height
			// bytes. Example: width 10 and height 2 give stride 2, so the planes start at offsets
			// 0, 5, 10 and 15 from commandIndex.
			int indexColor1 = commandIndex,
				indexColor2 = indexColor1 + convertedStride*imageHeight + 1,
				indexColor3 = indexColor2 + convertedStride*imageHeight + 1,
				indexColor4 = indexColor3 + convertedStride*imageHeight + 1;
			
			sendCommand[indexColor1++] = '1';
			sendCommand[indexColor2++] = '2';
			sendCommand[indexColor3++] = '3';
			sendCommand[indexColor4++] = '4';
			
			// Each source row starts on a whole byte of the 4-bit input, so a row with odd width
			// skips the unused low nibble. Example: width 3 uses cells 0,1,2 and the next row
			// starts at cell 4.
			for(int indexHeight=0, ind=0;indexHeight<imageHeight;indexHeight ++){
				for(int indexWidth=0;indexWidth<imageWidth;indexWidth++, ind++){
					
					if(indexWidth == 0 && ind%2 == 1){ //each row starts on a full byte (2 cells)
						ind++;
					}
					// even cells are in the high nibble, odd cells in the low nibble
					byte oneDotData 		= (byte) ((bitmapArray[ind*4/8] >> (ind%2 == 0 ? 4 : 0)) & 0xF);
					
					// Get each bit of the 4-bit bitmap palette 
					byte oneDotData_Color1 	= (byte) (( oneDotData & 0x8 ) >> 3);
					byte oneDotData_Color2 	= (byte) (( oneDotData & 0x4 ) >> 2);
					byte oneDotData_Color3 	= (byte) (( oneDotData & 0x2 ) >> 1);
					byte oneDotData_Color4 	= (byte) (( oneDotData & 0x1 ) >> 0);
					
					// Build the mapping of 4 colors, 1 bit per pixel
					sendCommand[indexColor1] |= (byte) (oneDotData_Color1 << (7 - indexWidth%8));
					sendCommand[indexColor2] |= (byte) (oneDotData_Color2 << (7 - indexWidth%8));
					sendCommand[indexColor3] |= (byte) (oneDotData_Color3 << (7 - indexWidth%8));
					sendCommand[indexColor4] |= (byte) (oneDotData_Color4 << (7 - indexWidth%8));
					
					// After 8 pixels the plane index moves to the next output byte.
					if((indexWidth)%8 == 7){
						indexColor1 ++;
						indexColor2 ++;
						indexColor3 ++;
						indexColor4 ++;
					}
					
					// At the end of a row whose width is not a multiple of 8, the partly filled
					// byte is skipped, so each output row keeps (width+7)/8 bytes.
					if(indexWidth%imageWidth == imageWidth-1){
						if(imageWidth%8 != 0){
							indexColor1 ++;
							indexColor2 ++;
							indexColor3 ++;
							indexColor4 ++;
						}
					}
				}
			}
		}
		return sendCommand;
	}
	
	private byte[] getPrintImageCommand(ImageInformation imageInfo){
		try{
			byte[] 	bitmapArray = new byte[imageInfo.imageArray.length],
					sendCommand = null;
			try{
				System.arraycopy(imageInfo.imageArray, 0, bitmapArray, 0, bitmapArray.length);
			}catch(Exception ex){
				return null;
			}
	    	for(int i=0;i<bitmapArray.length;i++){ bitmapArray[i] = (byte) (~bitmapArray[i] & 0xFF); } //Negative,bit flip
			
			int imageWidth = imageInfo.width,
				imageHeight = imageInfo.height;
			
			boolean isGrayscale = imageInfo.conversion == ImageConversionType.GRAYSCALE;
			
			// The raster bytes of one plane: (width+7)/8 bytes per row times height.
			int planeDataSize = (imageWidth + 7)/8*imageHeight;
			int totalCommandSize = /*parameters*/10 + planeDataSize;
			
			// In grayscale the whole GS 8 L block, header included, is repeated once per color
			// plane. The 7-byte print command always comes last.
			sendCommand = new byte[
			                       (/*GS 8 L*/ 3 + /*size*/4 + totalCommandSize)*(isGrayscale ? 4 : 1) /* 4 colors, with print commands */ +
			                       	/*GS ( L pL pH m fn*/ 7
				                  ];
			
			int commandIndex = 0,
				printParamCommandIndex = sendCommand.length - 7,
				planeBlockSize = (totalCommandSize + /*GS 8 L*/ 3 + /*size*/4);
			
			//GS 8 L
			sendCommand[commandIndex++] = 0x1D;
			sendCommand[commandIndex++] = 0x38;
			sendCommand[commandIndex++] = 0x4C;
			
			//Param (size, 4 bytes)
			sendCommand[commandIndex++] = (byte)(totalCommandSize%256);     //size byte 1
			sendCommand[commandIndex++] = (byte)(totalCommandSize/256);     //size byte 2
			sendCommand[commandIndex++] = (byte)(totalCommandSize/65536);   //size byte 3
			sendCommand[commandIndex++] = (byte)(totalCommandSize/16777216);//size byte 4
			
			//Parameters
			sendCommand[commandIndex++] = '0';
			sendCommand[commandIndex++] = 'p';
			sendCommand[commandIndex++] = '0';
			sendCommand[commandIndex++] = (byte) 1;
			sendCommand[commandIndex++] = (byte) 1;
			sendCommand[commandIndex++] = '1';
			sendCommand[commandIndex++] = (byte)(imageWidth%256);
			sendCommand[commandIndex++] = (byte)(imageWidth/256);
			sendCommand[commandIndex++] = (byte)(imageHeight%256);
			sendCommand[commandIndex++] = (byte)(imageHeight/256);
			
			// Raster data
			if(!isGrayscale){
				System.arraycopy(bitmapArray, 0, sendCommand, commandIndex, 
						bitmapArray.length);
			}
			else{
				int indexColor1 = commandIndex,
					indexColor2 = planeBlockSize * 1,
					indexColor3 = planeBlockSize * 2,
					indexColor4 = planeBlockSize * 3;
				// Byte 9 is the tone parameter of the header. It is set before the header is
				// copied, so all four planes carry '4'.
				sendCommand[9] = '4'; // grayscale
				
				// copy the header to the other color planes, with their own color character
				for(int i =0 ; i < indexColor1;i++){
					if(i == 12)
					{
						sendCommand[indexColor2++] = '2';
						sendCommand[indexColor3++] = '3';
						sendCommand[indexColor4++] = '4';
					}
					else{
						sendCommand[indexColor2++] = 
								sendCommand[indexColor3++] = 
										sendCommand[indexColor4++] = sendCommand[i];
					}
				}
				
				for(int indexHeight=0, ind=0;indexHeight<imageHeight;indexHeight ++){
					for(int indexWidth=0;indexWidth<imageWidth;indexWidth++, ind++){
						
						if(indexWidth == 0 && ind%2 == 1){ //each row starts on a full byte (2 cells)
							ind++;
						}
						// even cells are in the high nibble, odd cells in the low nibble
						byte oneDotData 		= (byte) ((bitmapArray[ind*4/8] >> (ind%2 == 0 ? 4 : 0)) & 0xF);
						
						// Get each bit of the 4-bit bitmap palette 
						byte oneDotData_Color1 	= (byte) (( oneDotData & 0x8 ) >> 3);
						byte oneDotData_Color2 	= (byte) (( oneDotData & 0x4 ) >> 2);
						byte oneDotData_Color3 	= (byte) (( oneDotData & 0x2 ) >> 1);
						byte oneDotData_Color4 	= (byte) (( oneDotData & 0x1 ) >> 0);
						
						// Build the mapping of 4 colors, 1 bit per pixel
						sendCommand[indexColor1] |= (byte) (oneDotData_Color1 << (7 - indexWidth%8));
						sendCommand[indexColor2] |= (byte) (oneDotData_Color2 << (7 - indexWidth%8));
						sendCommand[indexColor3] |= (byte) (oneDotData_Color3 << (7 - indexWidth%8));
						sendCommand[indexColor4] |= (byte) (oneDotData_Color4 << (7 - indexWidth%8));
						
						if((indexWidth)%8 == 7){
							indexColor1 ++;
							indexColor2 ++;
							indexColor3 ++;
							indexColor4 ++;
						}
						
						if(indexWidth%imageWidth == imageWidth-1){
							if(imageWidth%8 != 0){
								indexColor1 ++;
								indexColor2 ++;
								indexColor3 ++;
								indexColor4 ++;
							}
						}
					}
				}
			}
			
			//Print Command After Raster
			System.arraycopy(new byte[]{0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x32}, 0, sendCommand, printParamCommandIndex, 7);
			return sendCommand;
		}catch(Exception ex){
			return null;
		}
	}
	
	private byte[] getDeleteLogoCommand(ImageInformation imageInfo){
		byte[]
	             sendCommand = new byte[]{
										  //GS ( L pL pH m fn kc1 kc2
										  0x1D, 0x28, 0x4C, 0x04, 0x00, '0', 0x00, 0x00, 0x00
										 };
		
		// if there are logo/data on print buffer
		if(imageInfo.memory == TargetMemory.PRINT_BUFFER){
			return null;
		}
		
		// A single logo is chosen only when both key codes are non-zero. Otherwise every logo in
		// the chosen memory is cleared.
		if(imageInfo.keyCode1 != 0 && imageInfo.keyCode2 != 0){
			sendCommand[6] = imageInfo.memory == TargetMemory.RAM ? (byte) 'R' : (byte) 'B'; //fn
			// kc1
			sendCommand[7] = (byte) imageInfo.keyCode1;
			// kc2
			sendCommand[8] = (byte) imageInfo.keyCode2;
			return sendCommand;
		}
		
		// no key code, delete all logos
		sendCommand = new byte[]{
								  //GS ( L pL pH m fn d1 d2 d3
								  0x1D, 0x28, 0x4C, 0x05, 0x00, '0', 'A', 'C', 'L', 'R'
								 };
		sendCommand[6] = imageInfo.memory == TargetMemory.RAM ? (byte) 'Q' : (byte) 'A'; //fn
		return sendCommand;
	}
	
	private byte[] getPrintLogoCommand(ImageInformation imageInfo){
		byte[]
	             sendCommand = new byte[
										  //GS ( L pL pH m fn kc1 kc2 x y
										  	/*GS(L*/         3 + /*pL pH*/2 + /*m*/1 + /*fn*/1 + /*kc1 kc2*/2 + /*x y*/2
										 ];
		
		// Printing from the print buffer is not supported, so the caller gets null.
		if(imageInfo.memory == TargetMemory.PRINT_BUFFER){
			return null;
		}
		
		sendCommand[0] = 0x1D; //GS
		sendCommand[1] = 0x28; //(
		sendCommand[2] = 0x4C; //L
		
		// pL pH
		sendCommand[3] = 6;
		sendCommand[4] = 0;
		
		// m
		sendCommand[5] = '0';
		
		sendCommand[6] = (byte) (imageInfo.memory == TargetMemory.RAM ? 'U' : 'E'); //fn
		// kc1
		sendCommand[7] = (byte) imageInfo.keyCode1;
		// kc2
		sendCommand[8] = (byte) imageInfo.keyCode2;
		// x
		sendCommand[9] = 1;
		// y
		sendCommand[10] = 1;
		
		return sendCommand;
	}
	
	private byte[] getEnableDisableWatermarkCommand(ImageInformation imageInfo){
		byte[]
	             sendCommand = new byte[]{
										  //GS ( L pL pH m fn kc1 kc2 width height alignment offsetL offsetH
										  0x1D, 0x28, 0x4C, 0x09, 0x00, '0', 'c', 25, 25, 1, 1, 0, 1, 1
										 };
		
		// When the watermark is disabled, the default array is returned without changes.
		if(imageInfo.isWatermarkEnable){
			// kc1
			sendCommand[7] = (byte) imageInfo.keyCode1;
			// kc2
			sendCommand[8] = (byte) imageInfo.keyCode2;
			// width
			sendCommand[9] = (byte) (imageInfo.isWatermarkPrintAsDoubleWidth ? 0x02 : 0x01);
			// height
			sendCommand[10] = (byte) (imageInfo.isWatermarkPrintAsDoubleHeight ? 0x02 : 0x01);
			// alignment
			sendCommand[11] = (byte) imageInfo.watermarkAlignment.getIndex();
			// offset L
			sendCommand[12] = (byte) (imageInfo.watermarkOffset%256);
			// offset H
			sendCommand[13] = (byte) (imageInfo.watermarkOffset/256);
			return sendCommand;
		}
		else{
			return sendCommand;
		}
	}
	
	private byte[] getEnableDisableTopLogoCommand(ImageInformation imageInfo){
		byte[]
	             sendCommand = new byte[
										  //FS ( E pL pH fn a n m
										  	/*FS(E*/         3 + /*pL pH*/2 + /*Param*/(1+1+1+1)
										 ],
	             clearCommand = new byte[]{
										  //FS ( E pL pH fn a n d1 d2 d3
										  0x1C, 0x28, 0x45, 0x06, 0x00, '<', 0x02, '0', 'C', 'L', 'R'
										 },
						sendCommand2 = new byte[
										  //FS ( E pL pH fn a kc1 kc2 c lines
										  	/*FS(E*/         3 + /*pL pH*/2 + /*Param*/(1+1+/*key code*/2+/*alignment*/1+/*removed lines*/1)
										 ],
										 sendCommand3 = null;
		
		sendCommand[0] = 0x1C; //FS
		sendCommand[1] = 0x28; //(
		sendCommand[2] = 0x45; //E
		
		// pL pH
		sendCommand[3] = 4;
		sendCommand[4] = 0;
		
		// fn
		sendCommand[5] = 'A';
		// a
		sendCommand[6] = 2;
		// n
		sendCommand[7] = '0';
		// TO disable, m=1
		sendCommand[8] = (byte) (imageInfo.isTopLogoEnable ? '0' : '1');
		// When enabled, the output is the logo key setting followed by the event settings. When
		// disabled, only the clear command is sent, and the enable/disable command in sendCommand
		// is never part of the result.
		if(imageInfo.isTopLogoEnable){
			sendCommand2[0] = 0x1C; //FS
			sendCommand2[1] = 0x28; //(
			sendCommand2[2] = 0x45; //E
			
			// pL pH
			sendCommand2[3] = 6;
			sendCommand2[4] = 0;
			
			// fn
			sendCommand2[5] = '>';
			// a
			sendCommand2[6] = 2;
			// kc1
			sendCommand2[7] = (byte) imageInfo.keyCode1;
			// kc2
			sendCommand2[8] = (byte) imageInfo.keyCode2;
			// c
			sendCommand2[9] = (byte) (imageInfo.topLogoAlignment.getIndex() + '0');
			// removed line number
			sendCommand2[10] = (byte) (imageInfo.topLogoRemovedLinesNumber);
			
			sendCommand3 = new byte[]{
									  //FS ( E pL pH fn a a1 n1 a2 n2 a3 n3 a4 n4 a5 n5
									  0x1C, 0x28, 0x45, 0x0C, 0x00, '@', 0x02, '0', 0, '@', 0, 'A', 0, 'B', 0, 'C', 0
				 					 };
			// PAPER FEED
			sendCommand3[8] = (byte) (imageInfo.isPrintTopLogoAtPaperFeed ? '1' : '0');
			// POWER ON
			sendCommand3[10] = (byte) (imageInfo.isPrintTopLogoAtPowerOn ? '1' : '0');
			// COVER CLOSE
			sendCommand3[12] = (byte) (imageInfo.isPrintTopLogoAtCoverClose ? '1' : '0');
			// CLEAR BUFFER
			sendCommand3[14] = (byte) (imageInfo.isPrintTopLogoAtClearBuffer ? '1' : '0');
			// FEED BUTTON PRESSED
			sendCommand3[16] = (byte) (imageInfo.isPrintTopLogoAtFeedButtonPressed ? '1' : '0');
		}
		
		byte[] command = null;
		if(imageInfo.isTopLogoEnable){
			command = new byte[sendCommand2.length + sendCommand3.length];
			
			//Top logo
			System.arraycopy(sendCommand2, 0, command, 0, sendCommand2.length);
			
			//Top logo continuous setting
			System.arraycopy(sendCommand3, 0, command, sendCommand2.length, sendCommand3.length);
		}
		else
			command = clearCommand;
		
		return command;
	}
	
	private byte[] getEnableDisableBottomLogoCommand(ImageInformation imageInfo){
		byte[]
	             sendCommand = new byte[
										  //FS ( E pL pH fn a n m
										  	/*FS(E*/         3 + /*pL pH*/2 + /*Param*/(1+1+1+1)
										 ],
	             clearCommand = new byte[]{
										  //FS ( E pL pH fn a n d1 d2 d3
										  0x1C, 0x28, 0x45, 0x06, 0x00, '<', 0x02, '1', 'C', 'L', 'R'
										 },
						sendCommand2 = new byte[
										  //FS ( E pL pH fn a kc1 kc2 c
										  	/*FS(E*/         3 + /*pL pH*/2 + /*Param*/(1+1+/*key code*/2+/*alignment*/1)
										 ];
		
		byte[] command = null;
		
		// Here too only sendCommand2 or clearCommand is returned, and sendCommand is built but
		// never sent.
		if(imageInfo.isBottomLogoEnable){
			
			sendCommand[0] = 0x1C; //FS
			sendCommand[1] = 0x28; //(
			sendCommand[2] = 0x45; //E
			
			// pL pH
			sendCommand[3] = 4;
			sendCommand[4] = 0;
			
			// fn
			sendCommand[5] = 'A';
			// a
			sendCommand[6] = 2;
			// n
			sendCommand[7] = '1';
			// TO disable, m=1 else m=0
			sendCommand[8] = (byte) (imageInfo.isBottomLogoEnable ? '0' : '1');
			
			sendCommand2[0] = 0x1C; //FS
			sendCommand2[1] = 0x28; //(
			sendCommand2[2] = 0x45; //E
			
			// pL pH
			sendCommand2[3] = 5;
			sendCommand2[4] = 0;
			
			// fn
			sendCommand2[5] = '?';
			// a
			sendCommand2[6] = 2;
			// kc1
			sendCommand2[7] = (byte) imageInfo.keyCode1;
			// kc2
			sendCommand2[8] = (byte) imageInfo.keyCode2;
			// c
			sendCommand2[9] = (byte) (imageInfo.bottomLogoAlignment.getIndex() + '0');
			
			command = new byte[sendCommand2.length];
			System.arraycopy(sendCommand2, 0, command, 0, sendCommand2.length);
		}
		else
			command = clearCommand;
		
		return command;
	}
	
	/**
	 * This sends one query and collects reply chunks until a chunk ends in a NUL byte. It returns
	 * null on a timeout, on an empty read, or on any error, and leaves the port to its caller. For
	 * the Windows driver it returns null before sending anything.
	 */
	private byte[] retrieveLogoData(PrinterInformation printerInfo, byte[] command){
        byte[]  rcveDataTmp 		= new byte[1024],
        		data 				= new byte[1024];
        		
        boolean isEndByteFound 		= false;
        
        if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER)
        {
        	// Reading back is not supported over the Windows driver
        	return null;
        }

    	printerInfo.send(command, command.length, 10000);
    	for(int totalRcv=0;!isEndByteFound;){
    		rcveDataTmp = new byte[1024];
    		long receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
            if(receiveData <= 0){
                return null;
            }
            try{
            	byte[] tempData = null;
            	// the response ends with a NUL byte
            	if(receiveData == 1024 && rcveDataTmp[1024 - 1] == 0){
            		isEndByteFound = true;
            		tempData = new byte[1024];
            	}
            	else if(receiveData < 1024 && rcveDataTmp[(int) (receiveData-1)] == 0){
            		isEndByteFound = true;
            		tempData = new byte[(int) receiveData];
            	}
            	else{
            		tempData = new byte[(int) receiveData];
            	}
            	System.arraycopy(rcveDataTmp, 0, tempData, 0, (int)receiveData);

            	// The buffer is grown to exactly the bytes received so far plus this chunk, and
            	// the earlier data is kept.
            	if((totalRcv+(int)receiveData) > (data.length - 1)){
            		byte[] tempBuff = new byte[totalRcv+(int)receiveData];
            		System.arraycopy(data, 0, tempBuff, 0, data.length);
            		data = new byte[tempBuff.length];
            		System.arraycopy(tempBuff, 0, data, 0, data.length);
            	}
            	else{
            		byte[] tempBuff = new byte[totalRcv+(int)receiveData];
            		System.arraycopy(data, 0, tempBuff, 0, totalRcv);
            		data = new byte[tempBuff.length];
            		System.arraycopy(tempBuff, 0, data, 0, data.length);
            	}
            	System.arraycopy(tempData, 0, data, totalRcv, (int)receiveData);

            	totalRcv += (int)receiveData;
            }catch(Exception ex){ return null; }
    	}
		return data;
		
	}
	
	public int retrieveDownloadedImageInformation(PrinterInformation printerInfo, ArrayList<ImageInformation> imageList){
        
        byte[]	getDownloadedKeyCodeinFlashROMCmd 	= new byte[]{0x1D,0x28,0x4C,0x04,0x00,0x30,0x40,0x4B,0x43},
	        	getDownloadedKeyCodeinRAMCmd 		= new byte[]{0x1D,0x28,0x4C,0x04,0x00,0x30,0x50,0x4B,0x43},
	        	getTopLogoSettingCmd 				= new byte[]{0x1C,0x28,0x45,0x03,0x00,0x3D,0x02,0x30},
	        	getBottomLogoSettingCmd 			= new byte[]{0x1C,0x28,0x45,0x03,0x00,0x3D,0x02,0x31},
	        	getWatermarkSettingCmd				= new byte[]{0x1D,0x28,0x4C,0x02,0x00,0x30,0x64},
	        	getTopLogoExtendedSettingCmd 		= new byte[]{0x1C,0x28,0x45,0x03,0x00,0x3D,0x02,0x32},
	        	getIsTopLogoEnableCmd 				= new byte[]{0x1F,0x12,(byte)0xA8},
	        	getIsBottomLogoEnableCmd			= new byte[]{0x1F,0x12,(byte)0xA9};
	               	      
        byte[] 	keyCodesInFlashData 				= null,
        		keyCodesInRAMData 					= null,
        		topLogoSettingData 					= null,
        		bottomLogoSettingData 				= null,
        		watermarkSettingData 				= null,
        		topLogoExtendedSettingData 			= null;
        byte[] 	topbotLogoEnabledStatus 			= new byte[2];
        
        try{
        	// The connection stays open for all the queries and is closed on every return path
        	// after this point.
        	if(printerInfo.connectToThis(1000) < 0){
        		printerInfo.disconnect();
        		return -1;
        	}
        }catch(Exception ex){ return -1; }
        
        printerInfo.clearReceiveBuffer();
        
        //Get Flash Key Codes
    	keyCodesInFlashData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinFlashROMCmd);
    	if(keyCodesInFlashData == null){
			printerInfo.disconnect();
			return -1;
    	}
        
        //Get RAM Key Codes
        keyCodesInRAMData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinRAMCmd);
    	if(keyCodesInRAMData == null){
			printerInfo.disconnect();
			return -1;
    	}
        
        //Get Top Logo Setting
        topLogoSettingData = retrieveLogoData(printerInfo, getTopLogoSettingCmd);
    	if(topLogoSettingData == null){
			printerInfo.disconnect();
			return -1;
    	}
        
        //Get Bottom Logo Setting
        bottomLogoSettingData = retrieveLogoData(printerInfo, getBottomLogoSettingCmd);
    	if(bottomLogoSettingData == null){
			printerInfo.disconnect();
			return -1;
    	}
        
        //Get Top Logo extended setting
        topLogoExtendedSettingData = retrieveLogoData(printerInfo, getTopLogoExtendedSettingCmd);
    	if(topLogoExtendedSettingData == null){
			printerInfo.disconnect();
			return -1;
    	}
        
        //Get Watermark Setting
        watermarkSettingData = retrieveLogoData(printerInfo, getWatermarkSettingCmd);
    	if(watermarkSettingData == null){
    		watermarkSettingData = new byte[]{0};
    	}
        
        long 	receiveData;
        byte[] 	rcveDataTmp 	= new byte[1024];
        
        if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER)
        {
        	// Reading back is not supported over the Windows driver
        	return -1;
        }
        
    	printerInfo.send(getIsTopLogoEnableCmd, getIsTopLogoEnableCmd.length, 10000);
    	printerInfo.send(getIsBottomLogoEnableCmd, getIsBottomLogoEnableCmd.length, 10000);
    	
    	// This expects exactly two status bytes, one each for top and bottom enable. A reply
    	// longer than 2 bytes would overflow the array copy.
    	for(int totalrcvData=0;totalrcvData<2;){
    		rcveDataTmp = new byte[1024];
    		receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
            
            if(receiveData <= 0){
            	printerInfo.disconnect();
                return -1;
            }
            
        	System.arraycopy(rcveDataTmp, 0, topbotLogoEnabledStatus, totalrcvData, (int)receiveData);

            totalrcvData += (int)receiveData;
    	}
        printerInfo.disconnect();
        
    	// Now start to parse the received data
    	int logoCnt = 0;
    	
    	// Key code pairs start at index 3 and come two bytes at a time. Replies of 4 bytes or
    	// fewer hold no pairs.
    	if(keyCodesInFlashData.length>4){
    		try{
	    		for(int index=3; index<(keyCodesInFlashData.length-1); index = index + 2){
					ImageInformation fileInfo = new ImageInformation(
							"Downloaded Logo Flash #" + keyCodesInFlashData[index] + "_" + keyCodesInFlashData[index+1],
							0, 0, 0, ImageConversionType.GRAYSCALE
							);
					fileInfo.memory = TargetMemory.FLASH;
					fileInfo.keyCode1 = (keyCodesInFlashData[index]&0xFF);
					fileInfo.keyCode2 = (keyCodesInFlashData[index+1]&0xFF);
					
					// Check for top logo data
					if(topLogoSettingData.length>5){
						try{
							// The reply bytes are signed while the key codes are masked to 0..255,
							// so key codes above 127 never match here.
							if(topLogoSettingData[5] == fileInfo.keyCode1 && topLogoSettingData[6] == fileInfo.keyCode2){
								fileInfo.isSetAsTopLogo = true;
								fileInfo.isTopLogoEnable = (topbotLogoEnabledStatus[0] == 1);
								// The alignment is sent as an ASCII digit and converted back to an
								// index.
								fileInfo.topLogoAlignment = LogoAlignment.fromIndex(topLogoSettingData[7] - '0');
								fileInfo.topLogoRemovedLinesNumber = (topLogoSettingData[8]&0xFF);
																
								// Extended top logo setting
								fileInfo.isPrintTopLogoAtPaperFeed = (topLogoExtendedSettingData[5] == '1');
								fileInfo.isPrintTopLogoAtPowerOn = (topLogoExtendedSettingData[6] == '1');
								fileInfo.isPrintTopLogoAtCoverClose = (topLogoExtendedSettingData[7] == '1');
								fileInfo.isPrintTopLogoAtClearBuffer = (topLogoExtendedSettingData[8] == '1');
								fileInfo.isPrintTopLogoAtFeedButtonPressed = (topLogoExtendedSettingData[9] == '1');
							}
						}catch(Exception ex){}
					}
					
					// Check for bottom logo data
					if(bottomLogoSettingData.length>5){
						try{
							if(bottomLogoSettingData[5] == fileInfo.keyCode1 && bottomLogoSettingData[6] == fileInfo.keyCode2){
								fileInfo.isSetAsBottomLogo = true;
								fileInfo.isBottomLogoEnable = (topbotLogoEnabledStatus[1] == 1);
								fileInfo.bottomLogoAlignment = LogoAlignment.fromIndex(bottomLogoSettingData[7] - '0');
							}
						}catch(Exception ex){}
					}
					
					// Check for watermark data
					if(watermarkSettingData.length>5){
						try{
							if(watermarkSettingData[2] == '1' && watermarkSettingData[3] == fileInfo.keyCode1 && watermarkSettingData[4] == fileInfo.keyCode2){
								fileInfo.isSetAsWatermark = true;
								
								fileInfo.watermarkAlignment = LogoAlignment.fromIndex(watermarkSettingData[5] - '0');
								fileInfo.isWatermarkPrintAsDoubleWidth = (watermarkSettingData[6] == '3');
								fileInfo.isWatermarkPrintAsDoubleHeight = (watermarkSettingData[7] == '2');
								
								// The offset is ASCII digits starting at index 9, and the last
								// byte, the NUL, is dropped.
								int offsetLength = (watermarkSettingData.length - 10);
								String offsetStr = CommonFunction.bytesArrayToAsciiString(watermarkSettingData, 9, offsetLength);
								fileInfo.watermarkOffset = Integer.valueOf(offsetStr);
							}
						}catch(Exception ex){}
					}
					
					fileInfo.isFromPrinter = true;
					
					imageList.add(fileInfo);
					logoCnt ++;
	    		}
    		}catch(Exception ex){}
    	}
    	if(keyCodesInRAMData.length>4){
    		try{
	    		for(int index=3; index<(keyCodesInRAMData.length-1); index = index + 2){
					ImageInformation fileInfo = new ImageInformation(
							"Downloaded Logo RAM #" + keyCodesInRAMData[index] + "_" + keyCodesInRAMData[index+1],
							0, 0, 0, ImageConversionType.GRAYSCALE
							);
					fileInfo.memory = TargetMemory.RAM;
					fileInfo.keyCode1 = (keyCodesInRAMData[index]&0xFF);
					fileInfo.keyCode2 = (keyCodesInRAMData[index+1]&0xFF);
					
					// Check for top logo data
					if(topLogoSettingData.length>5){
						try{
							if(topLogoSettingData[5] == fileInfo.keyCode1 && topLogoSettingData[6] == fileInfo.keyCode2){
								fileInfo.isSetAsTopLogo = true;
								fileInfo.isTopLogoEnable = (topbotLogoEnabledStatus[0] == 1);
								fileInfo.topLogoAlignment = LogoAlignment.fromIndex(topLogoSettingData[7] - '0');
								fileInfo.topLogoRemovedLinesNumber = (topLogoSettingData[8]&0xFF);
																
								// Extended top logo setting 
								fileInfo.isPrintTopLogoAtPaperFeed = (topLogoExtendedSettingData[5] == '1');
								fileInfo.isPrintTopLogoAtPowerOn = (topLogoExtendedSettingData[6] == '1');
								fileInfo.isPrintTopLogoAtCoverClose = (topLogoExtendedSettingData[7] == '1');
								fileInfo.isPrintTopLogoAtClearBuffer = (topLogoExtendedSettingData[8] == '1');
								fileInfo.isPrintTopLogoAtFeedButtonPressed = (topLogoExtendedSettingData[9] == '1');
							}
						}catch(Exception ex){}
					}
					
					// Check for bottom logo data
					if(bottomLogoSettingData.length>5){
						try{
							if(bottomLogoSettingData[5] == fileInfo.keyCode1 && bottomLogoSettingData[6] == fileInfo.keyCode2){
								fileInfo.isSetAsBottomLogo = true;
								fileInfo.isBottomLogoEnable = (topbotLogoEnabledStatus[1] == 1);
								fileInfo.bottomLogoAlignment = LogoAlignment.fromIndex(bottomLogoSettingData[7] - '0');
							}
						}catch(Exception ex){}
					}
					
					// Check for watermark data
					if(watermarkSettingData.length>5){
						try{
							if(watermarkSettingData[2] == '1' && watermarkSettingData[3] == fileInfo.keyCode1 && watermarkSettingData[4] == fileInfo.keyCode2){
								fileInfo.isSetAsWatermark = true;
								
								fileInfo.watermarkAlignment = LogoAlignment.fromIndex(watermarkSettingData[5] - '0');
								fileInfo.isWatermarkPrintAsDoubleWidth = (watermarkSettingData[6] == '3');
								fileInfo.isWatermarkPrintAsDoubleHeight = (watermarkSettingData[7] == '2');
								
								int offsetLength = (watermarkSettingData.length - 10);
								String offsetStr = CommonFunction.bytesArrayToAsciiString(watermarkSettingData, 9, offsetLength);
								fileInfo.watermarkOffset = Integer.valueOf(offsetStr);
							}
						}catch(Exception ex){}
					}
					
					fileInfo.isFromPrinter = true;
					
					imageList.add(fileInfo);
					logoCnt ++;
	    		}
    		}catch(Exception ex){}
    	}
    	
    	// This returns 0 once the queries succeed, whether or not any logos were found. -1 means a
    	// connect or query failure.
    	return 0;
	}

	public int retrieveMemoryCapacity(PrinterInformation printerInfo){
		int capacity = 0;

		byte[] transmitMemoryCapacityCmd = new byte[]{0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x00};
		byte[] sizeData = null;
		int initRet = 0;
		try{
			if(printerInfo.connectToThis(1000) < 0){
				printerInfo.disconnect();
				return 0;
			}
		}
		catch(Exception ex){
			return 0;
		}

		printerInfo.clearReceiveBuffer();
		sizeData = retrieveLogoData(printerInfo, transmitMemoryCapacityCmd);

		printerInfo.disconnect();
		// The reply is an ASCII decimal number framed by one byte before it and NUL plus one byte
		// after it. Reversing it lets each digit be weighted by a power of ten.
		if(sizeData != null && sizeData.length >= 3)
		{
			byte[] reverseData = new byte[sizeData.length];
			for(int i = sizeData.length, j = 0; j < sizeData.length; j++, i--)
			{
				reverseData[i-1] = sizeData[j];
			}
			sizeData = reverseData;

			// Example: reply bytes x,'1','2','3',y,0 are reversed to 0,y,'3','2','1',x, and the
			// digits give 3+20+100 = 123.
			for(int index = 1; index < (sizeData.length-2); index++)
			{
				capacity += ( (sizeData[index] - 0x30) * (int)Math.pow(10, index-1) );
			}
		}
		else
		{
			return 0;
		}

		return capacity;
	}

	public int retrieveRemainingMemory(PrinterInformation printerInfo, TargetMemory memory){
		int remainingSize = 0;

		byte[] transmitRemainingMemoryCmd = new byte[]{0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30, 0x00};
		// The subcommand byte chooses which memory to report: 3 for flash and 4 for the other
		// memories.
		transmitRemainingMemoryCmd[6] = (memory == TargetMemory.FLASH ? (byte)0x03 : (byte)0x04); // 3 for flash, 4 otherwise

		byte[] sizeData = null;
		int initRet = 0;
		try{
			if(printerInfo.connectToThis(1000) < 0){
				printerInfo.disconnect();
				return 0;
			}
		}
		catch(Exception ex){
			return 0;
		}

		printerInfo.clearReceiveBuffer();
		sizeData = retrieveLogoData(printerInfo, transmitRemainingMemoryCmd);

		printerInfo.disconnect();

		if(sizeData != null && sizeData.length >= 3)
		{
			byte[] reverseData = new byte[sizeData.length];
			for(int i = sizeData.length, j = 0; j < sizeData.length; j++, i--)
			{
				reverseData[i-1] = sizeData[j];
			}
			sizeData = reverseData;

			for(int index = 1; index < (sizeData.length-2); index++)
			{
				remainingSize += ( (sizeData[index] - 0x30) * (int)Math.pow(10, index-1) );
			}
		}
		else
		{
			return 0;
		}

		return remainingSize;
	}

	/**
	 * The type selects the level: 8 is trace, 1 is error, 2 is warn, and 4 or any other value is
	 * info. Nothing is logged when no logger was given.
	 */
	private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str){
		if(mTecLog != null){
			switch(type){
				
				case 8:
					//Write log with trace information. (type, function number, and parameter value is required.)
					mTecLog.logTrace(hint, funcNum.getValue(), str);
					break;
				case 1:
					//Write log with error information. (type, function number(Error) and error content is required.)
					mTecLog.logError(funcNum.getValue(), str);
					break;
				case 2:
					//Write log with warn information. (type, function number(Warn) and warn content is required.)
					mTecLog.logWarn(funcNum.getValue(), str);
					break;
				case 4:
					//Write log with normal information. (type, function number(Normal) and normal content is required.)
					mTecLog.logInfo(hint, funcNum.getValue(), str);
					break;
				default:
					//Write log with normal information. (type, function number(Normal) and normal content is required.)
					mTecLog.logInfo(hint, funcNum.getValue(), str);
			}
		}
	}
}
