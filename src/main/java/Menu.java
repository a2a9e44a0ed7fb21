/*
 * A vertical text menu painted directly onto a Graphics. paint chooses a font by screen height,
 * fits the line height to the item count, centres or bottom-aligns the list, and marks the
 * selected row with the cursor image or a drawn box. moveUp and moveDown wrap the selection around
 * both ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Menu
{
	String[] items;
	String title;
	Image background=null;
	Image cursor=null;
	int selected;
	int count;

	int width;
	int height;

	public Menu(int count,int width,int height)
	{
	  this.width=width;
	  this.height=height;
	  selected=0;
	  setCount(count);
	}

	public void setCount(int count)
	{
	  this.count=count;
	  // Replaces the array, so earlier titles are dropped; selected is left unchanged.
	  items=new String[count];
	}

	public int getCount()
	{
	  return count;
	}

	public void setCursor(Image cursor)
	{
	  this.cursor=cursor;
	}

	public void setBackground(Image image)
	{
	  this.background=image;
	}

	public void setTitle(String title)
	{
	  this.title=title;
	}

	public void setItem(int id,String title)
	{
	  items[id]=title;
	}

	public void paint(Graphics g)
	{
	  if(background!=null){
	    g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
	  }else{
	    g.setColor(0xEEEEEE);
	    g.fillRect(0,0,width,height);
	    if(height>120){
	      g.setFont(GameScreen.largeFont);
	      g.setColor(0x000000);
	      g.drawString(title,width/2,2,Graphics.TOP|Graphics.HCENTER);
	    }
	  }
        // The font steps with height: smallFont below 104, soundFont below 160, and largeFont
        // otherwise.
        if (height < 104) g.setFont(GameScreen.smallFont);
	else if (height < 160) g.setFont(GameScreen.soundFont); else g.setFont(GameScreen.largeFont);
	int lh=g.getFont().getHeight();
	if(height>=160&&cursor!=null&&lh<cursor.getHeight())lh=cursor.getHeight();
	int n=0;
	int x=width/3;
	// Shrinks rows that would overflow; for example, 6 rows of 20 pixels in a height of 100 become
	// 100/7 = 14.
	if(lh*count>height)lh=height/(count+1);
	int y;
	if (height > 100) {
	  // Above 120 pixels, the list is centred below a one-row title gap; for example, height 176,
	  // lh 20 and count 4 give y = 20+(176-100)/2 = 58. Between 101 and 120, the list sits near
	  // the bottom.
	  if (height > 120) y = lh+(height - lh*(count+1)) / 2; else y = height-lh*count-lh/2;
	}else y=2;
	// Text starts at a third of the width, but never left of the cursor image's right edge.
	if(cursor!=null&&x<cursor.getWidth())x=cursor.getWidth();

	for(n=0;n<count;n++){
	  if(items[n]!=null){
	    g.setColor(0xAAAAAA);
	    // A grey copy one pixel down and right gives a drop shadow.
	    g.drawString(items[n],x+1,y+1,Graphics.LEFT|Graphics.TOP);
	    g.setColor(0x000000);
	    g.drawString(items[n],x,y,Graphics.LEFT|Graphics.TOP);
	  }
	  if(n==selected){
		if(cursor==null){
		  Util.drawRect(g,new Rect(20,y+5,29,y+5+9),0);
		}else{
		  g.drawImage(cursor,5,y+5,Graphics.TOP|Graphics.LEFT);
		}
	  }
	  y+=lh;
	}
	}

  public int getSelected()
  {
	return selected;
  }

  public void moveUp()
  {
	// Wraps 0 round to count-1 before the decrement.
	if(selected==0)selected=count;
	selected--;
  }

  public void moveDown()
  {
	selected++;
	if(selected==count)selected=0;
  }
}
