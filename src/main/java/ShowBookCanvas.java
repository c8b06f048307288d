/*
 * Shows a text book one screen at a time on a full-screen MIDP canvas and turns pages on key and
 * touch input. Page text is read line by line from a file of single-byte ASCII and two-byte GB2312
 * characters, decoded through HGB2312. The decoded page is cached in strBookText so later repaints
 * can wrap and redraw it without touching the file. PaintOk selects what the next paint does: 1
 * reads a fresh page, 2 and 3 load UTF-8 text through BufferedInputStreamReader, and 0 redraws the
 * cache. Page turns advance nFlag by nPageBytes, and one earlier page is kept for going back.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ShowBookCanvas 
		extends Canvas
	{
		/**
		 * Screen size in pixels, refreshed at every paint; width sets where lines wrap.
		 */
		public int width = 0;
		int height = 0;
		Font afont;
		
		String strRes;
		/**
		 * Characters per line and lines per screen, from the width of '高' and the font height;
		 * their product sizes the UTF-8 reads.
		 */
		int nwidthNum,nheightNum;
		/**
		 * Byte offset in the file where the page on screen starts.
		 */
		int nFlag;
		int nPageBytes;
		int strSearchFlag;
		TxtBook owner = null;				
		
		/**
		 * Paint state: 0 redraws strBookText, 1 reads a new page with loadLine, 2 loads UTF-8 text
		 * from the file at nFlag, 3 loads from a resource after skipping WordNum; paint resets it
		 * to 0.
		 */
		public int PaintOk = 0;
		BufferedInputStreamReader bisr = null;
		InputStream in = null;
		/**
		 * Connection and stream shared by loadLine across calls, so each call continues where the
		 * last one stopped.
		 */
		FileConnection fc = null;
		String strUrl = "";
		int WordNum;
		int BookTextLength;
		int UpFlag;
		int	UpFlag2;
		String strSYText = "";
		/**
		 * Text of the page on screen, with line breaks as '\n', which state 0 wraps again.
		 */
		String strBookText = "";
		String strText = "";
		HGB2312 gb;
		
	    /**
	     * strReturnList2 holds the page before the last turn and strReturnList1 the page left by
	     * UP; nReturn is 1 while UP's page is shown, else 0.
	     */
	    String strReturnList1 = "";
		String strReturnList2 = "";
		int nReturn;
		public void RepaintBook()	
	    {
	    	// 自动翻页: turns to the next page as DOWN does
	    	keyPressed(getKeyCode(Canvas.DOWN));
	    }
		
		/**
		 * Reads one display line from the shared stream and returns it decoded, opening the stream
		 * on the first call. Bytes below 127 are one character measured as 'g'; any other byte
		 * starts a two-byte character measured as '搞'. The line ends at a break that follows text,
		 * at end of file, or when its width reaches the screen width less one '搞'. Returns "" if
		 * the file can't be opened and " " if reading throws.
		 */
		public String loadLine(String fileUrl)
		{ 
			String str="";
	  	  	int count=0;
	  	  	byte[] buf1=new byte[250];
	  	  	int lineWidth=0;
	  	  	if(fc==null)
	  	    {
	  		  try 
	  		  {
	  			fc = (FileConnection) Connector.open("file://localhost/"+fileUrl, Connector.READ);
		  		in=fc.openInputStream();
		  		in.skip(nFlag);// a book reopened at nFlag starts there
	  		  }
	  		   catch (Exception e) 
		  		{
	  			  str="";
	  			  return str;
		  		}
	  	    }
	  	  	try 
	  	    {
	  	  	  while(true)
	  	  	  {
	  		    int i = in.read();
	  		    // nPageBytes counts every byte read from the shared stream, line breaks included, so a
	  		    // page turn can move nFlag by exactly the bytes the last page used.
	  		    nPageBytes++;
	  		    if(i == -1)
	  			    break;
	  		    else if(i < 127)
	  		    {
	  		    	// A break with no text before it is skipped, so blank lines and the '\n' of a
	  		    	// CRLF pair yield no empty line.
	  		    	if(i != '\n' && i != '\r')
	  		    	{
	  		    		buf1[count]=(byte)i;
	  		    		lineWidth+=afont.charWidth('g');
	  		    		count++;
	  		    	}
	  		    	else if(count != 0)
	  		    	{
	  		    		 	byte[] b3=new byte[count];
	  		    		  	System.arraycopy(buf1, 0, b3, 0, count);
				  	    	try
					    	{	
	  		    				str+=gb.gb2utf8(b3);		    			
	  					  	}catch(Exception e){};
	  		    		  	  			    		  	
	  		    		  	return str;
	  		    	}
	  		    	
      		 		// Example: on a 240-pixel screen where '搞' is 16 pixels wide and 'g' is 8, the
      		 		// limit is 224, so a line stops after 28 ASCII characters.
      		 		if(lineWidth>=(width-afont.charWidth('搞')))
	      		 		break;
	  		    }
	  		    else
	  		    {
		    	 	buf1[count]=(byte)i;
		    	 	// The second byte of a two-byte character is read at once and counted in
		    	 	// nPageBytes, so a line never ends between the two halves.
		    	 	i=in.read();
		    	 	nPageBytes++; 
		    	 	buf1[count+1]=(byte)i;
		    	 	count+=2;
		    	 	lineWidth+=afont.charWidth('搞');
		    	 	if(lineWidth>=(width-afont.charWidth('搞')))
		    	 	{
		    	 		break;
		    	 	}
	  		    }
	  	  	  }
	  	    }
	  	    catch (Exception e) 
		    {
		      str=" ";
	  		  return str;
	  	    }
	  	      // Reached on the width limit or end of file; the collected bytes are decoded without
	  	      // a trailing break.
	  	      byte[] b2=new byte[count]; 
	  	      System.arraycopy(buf1, 0, b2, 0, count);
	  	    try
	    	{	
	  		  str+=gb.gb2utf8(b2);
		  	}catch(Exception e){};
	  	  	return str;	
		}
		
		/**
		 * Reads one character from the same shared stream: "" at end of file, three spaces for a
		 * line break, an ASCII byte as a one-character string, or two bytes decoded as GB2312; " "
		 * if reading throws.
		 */
		public String loadChar(String fileUrl)
		{ 
			String ch="";
	  	  	if(fc==null)
	  	    {
	  		  try 
	  		  {
	  			fc = (FileConnection) Connector.open("file://localhost/"+fileUrl);
		  		in=fc.openInputStream();
	  		  }
	  		   catch (Exception e) 
		  		{
	  			  ch="";
	  			  return ch;
		  		}
	  	    }
	  	  	try 
	  	    {
		      HGB2312 h=new HGB2312();
	  		  byte[] b1=new byte[2];
	  		  int i = in.read();
	  		  
	  		  if(i == -1)
	  		    	return "";
	  		    else if(i == '\n' || i == '\r')
		  		    	return "   ";
	  		    else if(i < 127)
		  		    {
		  		    	byte[] c=new byte[1];
		  		    	c[0]=(byte)i;
		  		    	ch=new String(c);
		  		    	return ch;
		  		    }
	  		    else
		  		    {		    	   
			  		    b1[0]=(byte)i;
			  		    i = in.read();  		    
			  		    b1[1]=(byte)i;
			  		    ch=h.gb2utf8(b1);
			  		    	    		       
			  		    return ch;
		  		}
	  	    }
	  	    catch (Exception e) 
		    {
		      ch=" ";
	  		  return ch;
	  	    }
		}
		
		/**
		 * Opens a new connection to the file, wraps it for UTF-8, and returns what readText gives
		 * for positions sPos to ePos, or "" on an IOException. The connection here is a local
		 * variable, so the shared fc that loadLine uses stays as it was, while the in and bisr
		 * fields are replaced.
		 */
		protected String loadText(String fileUrl, int sPos, int ePos) 
		{
			if(in != null)
				in = null;
			if(bisr != null)
				bisr = null;
		   try 
		   {
			   FileConnection fc = (FileConnection) Connector.open("file://localhost/"+fileUrl);
			   in = fc.openInputStream();		   	  		   
		   } catch(Exception e) 
		   {
			   System.out.println(fileUrl);			   
		   }
		   try 
		   {
				// 设定读出文本的输入流编码为UTF-8.
				bisr = new BufferedInputStreamReader(in, "UTF-8");
		   } catch(UnsupportedEncodingException e) {}
		   
		   String strRes = "";
		   
		   try 
		   {
			   strRes = bisr.readText(sPos, ePos);
		   } catch(IOException e) {}
		   return strRes;
	   }
		
		
		/**
		 * Opens the book at its start: PaintOk 1 makes the first paint read the first page from
		 * byte 0, and owner.nFlag is set to 0.
		 */
		public ShowBookCanvas(TxtBook txtBook,String fileUrl)
		{
	        this.setFullScreenMode(true);
	        width=this.getWidth();
	        height=this.getHeight(); 
	        UpFlag = 0;
	        UpFlag2 = 0;
	                
            strUrl = fileUrl;
            owner = txtBook;
            strSYText = "";
            strBookText = "";
            strText = "";
            nFlag=0;
            nPageBytes=0;
            strSearchFlag=0;
            int geWidth;
            
            afont = Font.getFont(Font.FACE_PROPORTIONAL,owner.FontStyle,owner.FontSize);
            geWidth=afont.charWidth('高');
        	int lineHeight = afont.getHeight();
        	nwidthNum = width/geWidth;
        	nheightNum=height/lineHeight;
        	PaintOk = 1;   
        	WordNum = 0;
        	owner.nFlag = WordNum;
        	try{
        	   gb=new HGB2312();
        	}catch(Exception e){};
				
		}
		
		/**
		 * Opens the book at byte offset nf, which the first loadLine call skips to, and passes the
		 * screen layout to the owner.
		 */
		public ShowBookCanvas(TxtBook txtBook, String fileUrl, int nf)
		{
	        this.setFullScreenMode(true);
	        width=this.getWidth();
	        height=this.getHeight(); 
	        UpFlag = 0;
	        UpFlag2 = 0;
	        	        
            strUrl = fileUrl;
            owner = txtBook;
            strSYText = "";
            strBookText = "";
            strText = "";
            nPageBytes=0;
            strSearchFlag=0;
            
            afont = Font.getFont(Font.FACE_PROPORTIONAL,owner.FontStyle,owner.FontSize);
            int geWidth=afont.charsWidth("高".toCharArray(),0,1);
        	int lineHeight = afont.getHeight();
        	nwidthNum = width/geWidth;
        	nheightNum=height/lineHeight;
        	PaintOk = 1;   
        	nFlag = nf;
        	WordNum = nFlag;
        	owner.nFlag = WordNum;
        	owner.nwidthNum = nwidthNum;
        	owner.nheightNum = nheightNum;
        	gb=new HGB2312();
				
		}
		
		//搜索
		public ShowBookCanvas(TxtBook txtBook, int nS, String fileUrl)//关键字位置，
		{
	        // Opens at a search hit at position nS, starting ten positions earlier so the hit has
	        // text before it; for example nS = 25 gives WordNum 15 and nS = 4 gives 0. PaintOk 3
	        // makes the first paint load from WordNum.
	        this.setFullScreenMode(true);
	        width=this.getWidth();
	        height=this.getHeight(); 
	        UpFlag = 0;
	        UpFlag2 = 0;
                
            strUrl = fileUrl;
            owner = txtBook;
            strSYText = "";
            strBookText = "";
            strText = "";
            nFlag = 0;
            nPageBytes=0;
            
            afont = Font.getFont(Font.FACE_PROPORTIONAL,owner.FontStyle,owner.FontSize);
            int gw=afont.charsWidth("高".toCharArray(),0,1);
        	int lineHeight = afont.getHeight();
        	nwidthNum = width/gw;
        	nheightNum=height/lineHeight;
        	
            if(nS - 10 <= 0)
            	WordNum = 0;
            else
            	WordNum = nS-10;
               	
        	PaintOk = 3;
        	gb=new HGB2312();
 				
		}
		
		
		public void paint(Graphics g)
		{     
			// Clears to the owner's background colour and rebuilds the font and layout from the
			// owner's settings on each call, so a style change shows at the next repaint.
			width=this.getWidth();
	        height=this.getHeight(); 
			int i,j;
		    
			g.setColor(owner.BackColourRed, owner.BackColourGreen, owner.BackColourBlue);
								
    		g.fillRect(0,0,width,height);	    				
    		g.setColor(owner.TextColourRed, owner.TextColourGreen, owner.TextColourBlue);
            
            afont = Font.getFont(Font.FACE_PROPORTIONAL,owner.FontStyle,owner.FontSize);
            
    		
    		
    		
    		int geWidth=afont.charWidth('高');
        	int lineHeight = afont.getHeight();
        	nwidthNum = width/geWidth;
        	nheightNum=height/lineHeight;
        	g.setFont(afont);
        
        	if(PaintOk == 0)
        	{
        		String tmpStr = strBookText;
        		// State 0: each screen line takes characters from tmpStr until a '\n' or the width
        		// limit; j ends one past the stopping character, and a '\n' is left out of the
        		// drawn text. Example: "ab\ncd" draws "ab" and leaves "cd" for the next line.
        		for(i=0; i<=nheightNum-1;i++)
        		{
        			
        			char tempChar = 'a';
        			int nWidth =0;
        	        int nWordNum=0;					        			
        			for(j = 0; j < tmpStr.length(); j++)
        			{
        				tempChar = tmpStr.charAt(j);
        				nWidth += afont.charWidth(tempChar);
        				if(tempChar == '\n' )
        				{				
        					j++;
        					break;
        				}
        				if(nWidth >= (width-afont.charWidth('高')))
					    {
        					j++;
					    	break;
					    } 
        			}
        			
				    if(tempChar == '\n')
					{        						
						g.drawString(tmpStr.substring(0,j-1),1,i*lineHeight,Graphics.TOP|Graphics.LEFT);       						
					}
				    else
				    {
				    	g.drawString(tmpStr.substring(0,j),1,i*lineHeight,Graphics.TOP|Graphics.LEFT);
				    }					        				
	        		
					// Once the text is used up, the remaining lines draw empty strings.
					tmpStr = tmpStr.substring(j, tmpStr.length());
        		}
        	}
    		if(PaintOk == 1)
    		{
    			PaintOk = 0;
    			owner.nFlag = nFlag;// the offset of the page shown, kept by the continue record
    			
    			// State 1 rebuilds the cache from the lines it reads.
    			strBookText = "";
				for(i=0; i<=nheightNum-1;i++)	//显示每一行
	        	{
			        String strLine = loadLine(strUrl);
			        
			        // A line narrower than the limit ended at a break or end of file, so it gets a
			        // '\n' in the cache; a full-width line doesn't, because the state-0 wrap
			        // breaks it by width.
			        if(afont.charsWidth(strLine.toCharArray(),0,strLine.length()) < (width-afont.charWidth('高')))
			        	strBookText += strLine+"\n";
			        else
			        	strBookText += strLine;
			        
			        g.drawString(strLine,1,i*lineHeight,Graphics.TOP|Graphics.LEFT);
				}							      
    		}
    		else if(PaintOk == 2)
    		{  		
    			// State 2 reads nwidthNum * nheightNum positions starting at nFlag.
    			strRes = loadText(strUrl, nFlag, nFlag + nwidthNum * nheightNum);
    			strBookText = strRes;// the repaint draws it from the cache in state 0
    			repaint();
    		}
    		else if(PaintOk == 3)
    		{  		    			
    			
    			if(in != null)
    				in = null;
    			if(bisr != null)
    				bisr = null;
    				
    		   in = this.getClass().getResourceAsStream(strUrl);
    		   try 
    		   {
    			// 设定读出文本的输入流编码为UTF-8.
    			bisr = new BufferedInputStreamReader(in, "UTF-8");
    		   } catch(UnsupportedEncodingException e) {}
    		   
    		   try 
    		   {
    			   // State 3 skips to WordNum and reads one screen's worth.
    			   bisr.skip(WordNum);
    			   strRes = bisr.readText(0, nwidthNum * nheightNum);
    		   } catch(IOException e) {}
	        	
	        	owner.nwidthNum = nwidthNum;
	        	owner.nheightNum = nheightNum;
	        	strBookText = strRes;// the repaint draws it from the cache in state 0
	        	repaint();
    		} 
    		
    		// Back to state 0 so that the repaints requested above draw the cache.
    		PaintOk = 0;
		}    
		   		
    	/**
    	 * A touch below the middle turns to the next page as DOWN does; above the middle nothing
    	 * changes, and a touch exactly on the middle is ignored.
    	 */
    	protected void pointerPressed(int x, int y)
		{	    	
			if(y > (height/2))
        	{
        		PaintOk = 1;
        		// The bytes the last page used move nFlag to the next page's start, and the count
        		// is cleared for the next read.
        		nFlag += nPageBytes;
        		nPageBytes = 0;
        		strReturnList2 = strBookText;// the page being left, for UP
        		repaint();
        	}
	    	else if(y < (height/2))
	    	{
	    		if(nFlag == 0)
	    			return;
	    	}				
		}
		
		
		/**
		 * Keeps one step of history: UP shows the earlier page once, and a DOWN after it returns
		 * to the page that was left; a second UP does nothing until then.
		 */
		protected void keyPressed(int key)
		{	
		     	switch ( this.getGameAction(key) ) 
		        {
		        case Canvas.UP:	// back to the page saved before the last page turn
		        	System.out.println(strReturnList1);
		        	if(nReturn == 0)
		        	{		        		
		        		strReturnList1 = strBookText;
		        		strBookText = strReturnList2;
		        		nReturn++;
		        		PaintOk = 0;
		        		repaint();
		        	}
		        	break;

		        case Canvas.DOWN:	// next page, or return to the page left with UP
		        	if(nReturn == 0)
		        	{
		        		// loadLine continues on the shared stream, so the new page follows the
		        		// last one; nFlag only tracks its offset.
		        		nFlag += nPageBytes;
		        		nPageBytes = 0;
			        	PaintOk = 1;		            
			            strReturnList2 = strBookText;
				        repaint();
		        	}
		        	else if(nReturn == 1)
		        	{
		        		strBookText = strReturnList1;
		        		nReturn--;
		        		PaintOk = 0;
		        		repaint();
		        	}
		        	break;
	            
	            // FIRE passes control to the owner through Stoprepaintcan.
	            case Canvas.FIRE:
	            	owner.Stoprepaintcan();
	            	break;
		        }
	     }	
	}
