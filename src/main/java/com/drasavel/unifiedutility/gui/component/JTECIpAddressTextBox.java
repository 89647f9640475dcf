/*
 * Provides a Swing panel that edits an IPv4 address as four borderless text fields separated by
 * dot labels inside one bordered box. The constructors and setIpAddress load the fields, copy
 * their text into per-octet caches and record a normalized baseline string. Key-release handlers
 * then validate each edit, write the accepted text back into the cache and, when enabled, recolor
 * the fields while the address differs from that baseline. Key-press handlers move focus between
 * neighbouring fields at the caret edges. getIpAddress and getIpAddressString read the caches, not
 * the live fields, so they reflect the last handled key release or setter call.
 */
package com.drasavel.unifiedutility.gui.component;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class JTECIpAddressTextBox extends javax.swing.JPanel {

	/**
	 * Last accepted text of the first octet; its KeyReleased handler reverts to it on a rejected
	 * key and compares its old length to detect a newly typed third digit, so it is overwritten
	 * only after validation.
	 */
	private String mIp1Text;
	private String mIp2Text;
	private String mIp3Text;
	private String mIp4Text;
	/**
	 * Normalized form of the address last loaded by a constructor or setIpAddress, the reference
	 * that updateForegroundColor compares against.
	 */
	private String mInitIpAddress;
	
	/**
	 * Public switch read by updateForegroundColor; while false the field colors are left
	 * untouched.
	 */
	public boolean isEnableChangeColor = false;
	
    /**
     * Expects exactly four ints; null or any other length shows 0.0.0.0.
     */
    public JTECIpAddressTextBox(int[] ipAddress) {
    	initComponents();
    	
    	
        if(ipAddress == null || ipAddress.length != 4) {
        	jIp1TextField.setText("0");
        	jIp2TextField.setText("0");
        	jIp3TextField.setText("0");
        	jIp4TextField.setText("0");
        }   
		
        if(ipAddress != null && ipAddress.length == 4 ) {
        	// Values above 255 are shown as 255, e.g. {10, 300, 0, 1} displays 10.255.0.1.
        	jIp1TextField.setText( String.valueOf(ipAddress[0] > 255 ? 255 : ipAddress[0] ) );
        	jIp2TextField.setText( String.valueOf(ipAddress[1] > 255 ? 255 : ipAddress[1] ) );
        	jIp3TextField.setText( String.valueOf(ipAddress[2] > 255 ? 255 : ipAddress[2] ) );
        	jIp4TextField.setText( String.valueOf(ipAddress[3] > 255 ? 255 : ipAddress[3] ) );
        }   
        
        // The caches must be filled before getIpAddressString, which reads them rather than the
        // fields.
        mIp1Text = jIp1TextField.getText();
        mIp2Text = jIp2TextField.getText();
        mIp3Text = jIp3TextField.getText();
        mIp4Text = jIp4TextField.getText();
        
        mInitIpAddress = getIpAddressString();
        
        
        // Centers the panel vertically in parents whose layout honours Y alignment.
        this.setAlignmentY(.5f);
        this.jPanel1.setAlignmentY(.5f);
    }

    public JTECIpAddressTextBox(String ipAddress) {
    	initComponents();
    	
    	// split takes a regular expression, so the dot is escaped; trailing empty parts are
    	// dropped, so "1.2.3." yields three parts and every field falls back to 0.
    	String[] ips = ipAddress.split("\\.");
    	
        if(ips == null || ips.length != 4) {
        	jIp1TextField.setText("0");
        	jIp2TextField.setText("0");
        	jIp3TextField.setText("0");
        	jIp4TextField.setText("0");
        }   
		
        if(ips.length == 4 ) {
        	jIp1TextField.setText( ips[0] );
        	jIp2TextField.setText( ips[1] );
        	jIp3TextField.setText( ips[2] );
        	jIp4TextField.setText( ips[3] );
        }   
        
        mIp1Text = jIp1TextField.getText();
        mIp2Text = jIp2TextField.getText();
        mIp3Text = jIp3TextField.getText();
        mIp4Text = jIp4TextField.getText();
        
        mInitIpAddress = getIpAddressString();
        
        this.setAlignmentY(.5f);
        this.jPanel1.setAlignmentY(.5f);
    }    
	
	/**
	 * Turns editing on or off for all four fields and swaps the first field's and the panel's
	 * backgrounds between white and grey tones.
	 */
	public void enableIpTextBox(boolean isEnable) {
    	jIp1TextField.setEnabled(isEnable);
    	jIp2TextField.setEnabled(isEnable);
    	jIp3TextField.setEnabled(isEnable);
    	jIp4TextField.setEnabled(isEnable);
    	
    	jIp1TextField.setBackground( isEnable ? Color.white : Color.LIGHT_GRAY );
    	jPanel1.setBackground( isEnable ? Color.white : jIp1TextField.getDisabledTextColor() );
	}
	
	
	/**
	 * Parses like the String constructor and also resets the baseline, so the newly loaded address
	 * counts as unchanged for coloring.
	 */
	public void setIpAddress(String ipAddress) {
    	String[] ips = ipAddress.split("\\.");
    	
        if(ips == null || ips.length != 4) {
        	jIp1TextField.setText("0");
        	jIp2TextField.setText("0");
        	jIp3TextField.setText("0");
        	jIp4TextField.setText("0");
        }   
		
        if(ips.length == 4 ) {
        	jIp1TextField.setText( ips[0] );
        	jIp2TextField.setText( ips[1] );
        	jIp3TextField.setText( ips[2] );
        	jIp4TextField.setText( ips[3] );
        }   
        
        mIp1Text = jIp1TextField.getText();
        mIp2Text = jIp2TextField.getText();
        mIp3Text = jIp3TextField.getText();
        mIp4Text = jIp4TextField.getText();
        
        mInitIpAddress = getIpAddressString();
        
        this.setAlignmentY(.5f);
        this.jPanel1.setAlignmentY(.5f);
	}
	
	/**
	 * Parses the cached octet texts with Integer.parseInt, so the result follows the last handled
	 * key release or setter call rather than any edit still pending in a field.
	 */
	public int[] getIpAddress() {
		return new int[] { Integer.parseInt(mIp1Text), Integer.parseInt(mIp2Text), Integer.parseInt(mIp3Text), Integer.parseInt(mIp4Text) };
	}
	
    // Shows the fields in red while the address differs from the initial one
    private void updateForegroundColor() {
        if(isEnableChangeColor ) {
            // The strings hold only digits and dots, so equalsIgnoreCase acts as plain equality
            // here.
            Color color = ( !mInitIpAddress.equalsIgnoreCase( getIpAddressString()) ) ? Color.RED : Color.BLACK;
            jIp1TextField.setForeground(color);
            jIp2TextField.setForeground(color);
            jIp3TextField.setForeground(color);
            jIp4TextField.setForeground(color);
        }
    }
	
	public String getIpAddressString() {
		String ip1 = (mIp1Text.isEmpty()) ? "0" : Integer.valueOf(mIp1Text).toString();
		String ip2 = (mIp2Text.isEmpty()) ? "0" : Integer.valueOf(mIp2Text).toString();
		String ip3 = (mIp3Text.isEmpty()) ? "0" : Integer.valueOf(mIp3Text).toString();
		String ip4 = (mIp4Text.isEmpty()) ? "0" : Integer.valueOf(mIp4Text).toString();
		
		return ip1 + "." + ip2 + "." + ip3 + "." + ip4;
	}

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jIp1TextField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jIp2TextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jIp3TextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jIp4TextField = new javax.swing.JTextField();

        // White background plus a black line border make the four borderless fields read as a
        // single text box.
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        jIp1TextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Placeholder text, replaced by every constructor right after initComponents returns.
        jIp1TextField.setText("jTextField1");
        jIp1TextField.setBorder(null);
        // keyPressed fires before the key changes text or caret, which the navigation checks need;
        // keyReleased fires after, so validation sees the edited text.
        jIp1TextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jIp1TextFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jIp1TextFieldKeyReleased(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 13));
        jLabel1.setText(".");
        jLabel1.setMinimumSize(new java.awt.Dimension(0, 0));

        jIp2TextField.setText("jTextField1");
        jIp2TextField.setBorder(null);
        jIp2TextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jIp2TextFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jIp2TextFieldKeyReleased(evt);
            }
        });

        jLabel2.setFont(new java.awt.Font("Tahoma", 1, 13));
        jLabel2.setText(".");

        jIp3TextField.setText("jTextField3");
        jIp3TextField.setBorder(null);
        jIp3TextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jIp3TextFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jIp3TextFieldKeyReleased(evt);
            }
        });

        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 13));
        jLabel3.setText(".");

        jIp4TextField.setText("jTextField4");
        jIp4TextField.setBorder(null);
        jIp4TextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jIp4TextFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jIp4TextFieldKeyReleased(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Each gap may stretch from 0 to Short.MAX_VALUE, so extra width is spread between fields
        // and dots instead of widening the fields.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jIp1TextField)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jIp2TextField)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel2)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jIp3TextField)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jLabel3)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jIp4TextField))
        );
        // Baseline alignment keeps the digits and the dot labels on one text line.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(jIp1TextField)
                .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jIp2TextField)
                .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jIp3TextField)
                .addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jIp4TextField))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    /**
     * The order matters: revert bad keys, fill an empty field, clamp, truncate, possibly advance
     * focus, and only then store the cache, because the advance check needs the previous cached
     * length.
     */
    private void jIp1TextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	
        // A key whose character is not a digit and whose code is not one of the listed editing or
        // movement keys restores the cached text, undoing a typed letter or symbol.
        if( (evt.getKeyChar() < '0' || evt.getKeyChar() > '9')			
        		&& evt.getKeyCode() != KeyEvent.VK_BACK_SPACE
        		&& evt.getKeyCode() != KeyEvent.VK_LEFT
        		&& evt.getKeyCode() != KeyEvent.VK_RIGHT 
        		&& evt.getKeyCode() != KeyEvent.VK_SHIFT 
        		&& evt.getKeyCode() != KeyEvent.VK_DELETE) {
        	textField.setText( mIp1Text );
        }
        
        // Deleting every digit leaves "0" instead of an empty field, which also keeps the parseInt
        // call below from failing on an empty string.
        if( textField.getText().length() == 0 ) {
        	textField.setText("0");
        }
        
        // e.g. typing 9 after "25" gives "259", which is shown as "255".
        if( Integer.parseInt( textField.getText() ) > 255 ) {
        	textField.setText("255");
        }
        
        // A fourth digit can survive the clamp when leading zeros keep the value small, e.g.
        // "0012" parses as 12 and is cut to "001".
        if( textField.getText().length() > 3 ) {
        	textField.setText( textField.getText().substring(0, 3) );
        }

        // Advances only when the field has just reached three digits, e.g. "19" becoming "192";
        // editing a field that already had three digits keeps focus there.
        if( textField.getText().length() == 3 && mIp1Text.length() < 3 ) {
        	jIp2TextField.requestFocusInWindow();
        }
        
        mIp1Text = textField.getText();
        
        updateForegroundColor();
    }

    /**
     * Same steps as the first field's handler, using the second octet's cache and sending focus to
     * the third field.
     */
    private void jIp2TextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	
        if( (evt.getKeyChar() < '0' || evt.getKeyChar() > '9')			
        		&& evt.getKeyCode() != KeyEvent.VK_BACK_SPACE
        		&& evt.getKeyCode() != KeyEvent.VK_LEFT
        		&& evt.getKeyCode() != KeyEvent.VK_RIGHT 
        		&& evt.getKeyCode() != KeyEvent.VK_SHIFT 
        		&& evt.getKeyCode() != KeyEvent.VK_DELETE) {
        	textField.setText( mIp2Text );
        }
        
        if( textField.getText().length() == 0 ) {
        	textField.setText("0");
        }
        
        if( Integer.parseInt( textField.getText() ) > 255 ) {
        	textField.setText("255");
        }
        
        if( textField.getText().length() > 3 ) {
        	textField.setText( textField.getText().substring(0, 3) );
        }   
        
        if( textField.getText().length() == 3 && mIp2Text.length() < 3 ) {
        	jIp3TextField.requestFocusInWindow();
        }
        
        mIp2Text = textField.getText();
        
        updateForegroundColor();        
    }

    /**
     * Same steps as the first field's handler, using the third octet's cache and sending focus to
     * the fourth field.
     */
    private void jIp3TextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	
        if( (evt.getKeyChar() < '0' || evt.getKeyChar() > '9')			
        		&& evt.getKeyCode() != KeyEvent.VK_BACK_SPACE
        		&& evt.getKeyCode() != KeyEvent.VK_LEFT
        		&& evt.getKeyCode() != KeyEvent.VK_RIGHT 
        		&& evt.getKeyCode() != KeyEvent.VK_SHIFT 
        		&& evt.getKeyCode() != KeyEvent.VK_DELETE) {
        	textField.setText( mIp3Text );
        }
        
        
        if( textField.getText().length() == 0 ) {
        	textField.setText("0");
        }
        
        if( Integer.parseInt( textField.getText() ) > 255 ) {
        	textField.setText("255");
        }
        
        if( textField.getText().length() > 3 ) {
        	textField.setText( textField.getText().substring(0, 3) );
        }
        
        if( textField.getText().length() == 3 && mIp3Text.length() < 3) {
        	jIp4TextField.requestFocusInWindow();
        }
        
        mIp3Text = textField.getText();
        
        updateForegroundColor();
    }

    /**
     * Same checks as the other fields but with no auto-advance, because this is the last octet.
     */
    private void jIp4TextFieldKeyReleased(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	
        if( (evt.getKeyChar() < '0' || evt.getKeyChar() > '9')			
        		&& evt.getKeyCode() != KeyEvent.VK_BACK_SPACE
        		&& evt.getKeyCode() != KeyEvent.VK_LEFT
        		&& evt.getKeyCode() != KeyEvent.VK_RIGHT 
        		&& evt.getKeyCode() != KeyEvent.VK_SHIFT 
        		&& evt.getKeyCode() != KeyEvent.VK_DELETE) {
        	textField.setText( mIp4Text );
        }
        
        if( textField.getText().length() == 0 ) {
        	textField.setText("0");
        }
        
        if( Integer.parseInt( textField.getText() ) > 255 ) {
        	textField.setText("255");
        }
        
        if( textField.getText().length() > 3 ) {
        	textField.setText( textField.getText().substring(0, 3) );
        }   
        
        mIp4Text = textField.getText();
        
        updateForegroundColor();
    }

    /**
     * Moves on only when the caret already sits after the last digit, so Right inside the text
     * still just moves the caret; Enter at the end does the same.
     */
    private void jIp1TextFieldKeyPressed(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	
    	if( (evt.getKeyCode() == KeyEvent.VK_RIGHT || evt.getKeyCode() == KeyEvent.VK_ENTER) && textField.getCaretPosition() == textField.getText().length() ) {
    		jIp2TextField.requestFocusInWindow();
    	}
    }
    
    private void jIp2TextFieldKeyPressed(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	if( (evt.getKeyCode() == KeyEvent.VK_RIGHT || evt.getKeyCode() == KeyEvent.VK_ENTER) && textField.getCaretPosition() == textField.getText().length() ) {
    		jIp3TextField.requestFocusInWindow();
    	}
    	// Left at caret position 0 returns to the previous field, mirroring the Right rule above.
    	if( evt.getKeyCode() == KeyEvent.VK_LEFT && textField.getCaretPosition() == 0 ) {
    		jIp1TextField.requestFocusInWindow();
    	}    	
    }
    private void jIp3TextFieldKeyPressed(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	if( (evt.getKeyCode() == KeyEvent.VK_RIGHT || evt.getKeyCode() == KeyEvent.VK_ENTER) && textField.getCaretPosition() == textField.getText().length() ) {
    		jIp4TextField.requestFocusInWindow();
    	}
    	if( evt.getKeyCode() == KeyEvent.VK_LEFT && textField.getCaretPosition() == 0 ) {
    		jIp2TextField.requestFocusInWindow();
    	}
    }
    /**
     * Only backward navigation exists from the last field; Right and Enter stay within it.
     */
    private void jIp4TextFieldKeyPressed(java.awt.event.KeyEvent evt)
    {
    	JTextField textField = (JTextField)(evt.getSource());
    	if( evt.getKeyCode() == KeyEvent.VK_LEFT && textField.getCaretPosition() == 0 ) {
    		jIp3TextField.requestFocusInWindow();
    	}
    }

    /**
     * Created in initComponents, which each constructor calls before touching any field.
     */
    private javax.swing.JTextField jIp1TextField;
    private javax.swing.JTextField jIp2TextField;
    private javax.swing.JTextField jIp3TextField;
    private javax.swing.JTextField jIp4TextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
}
