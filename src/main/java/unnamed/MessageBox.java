package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup message box with auto-wrapped text, embedded images, and scroll.
 * Supports inline markup sequences in the message content string:
 * µ (image blocks), ¶ (coloured rule lines), ę (line alignment),
 * Ę (lines drawn in the item font).
 * Text is laid out word-wrapped within the available panel width.
 */
public final class MessageBox extends Layout {

	// textual content components
	private Vector lines = new Vector();        // vector of TextLine objects for rendered text
	private Vector images = new Vector();       // vector of ImageRow objects for embedded images
	private Hashtable imageTable;               // map of image identifiers to Image resources
	private String headerText = "";             // message title shown in the panel header
	private String bodyMarkup = "";		        // raw message string with markup

	// Layout tracking for word-wrapping & scrolling
	private int lineX = 5;			// caret x position for next line/segment
	private int lineY = 5;          // caret y position for next line/segment
	private int originX;            // screen x of top-left of message box
	private int originY;            // screen y of top-left of message box
	private int contentWidth;       // panel content area width
	private int contentHeight;      // panel content area height
	private int maxLineWidth = 0;	// width of the widest line (used for sizing)
	private int titleWidth = 30;    // pixel width of the title tab

	// message state
	private byte type;              // -1 means no second button
	private int textOffsetX;        // left indent for body text inside the panel

	// scroll state
	private static int scrollTarget;
	private static int scrollY;
	private static int scrollVelocity;
	private static int scrollDelta;
	private static int maxScroll;
	private int dragStartScroll = 0;
	private int touchY;
	private int touchFrame;
	private int frameCounter;

	private static int lineHeight;
	private static int flingVelocity;

    private boolean dragging = false;
	private int momentum;

	/** Singleton */
	public static MessageBox instance = null;

	static {
		Static.regClass(82);
		cinitclone();
	}

	/** Returns the singleton MessageBox, creating it if needed. */
	public static MessageBox getInstance() {
		if (instance == null) {
			instance = new MessageBox();
		}
		return instance;
	}

	/** Resets the static state. */
	public static void clears() 
	{
		scrollTarget=0;scrollY=0;scrollVelocity=0;scrollDelta=0;maxScroll=0;
		flingVelocity=0;
		lineHeight=0;
		// The next getInstance builds a fresh box.
		instance=null;
	}
	public static void cinitclone()
	{
		lineHeight = 14;
	}

	/** Recalculates content width and height from current screen dimensions. */
	private void updateLayout() {
		contentWidth = main.MainActivity.screenWidth-20;
		contentHeight = main.MainActivity.screenHeight - main.MainActivity.titleHeight - 20;
	}

	public MessageBox() {
		updateLayout();
		softLeft = new Button(Strings.ok, 0);
		
		// Overrides the static value from cinitclone; every box shares this line height.
		lineHeight = Layout.defaultLineHeight;
	}

	/** Recomputes the layout for the current screen size and lays out the content again. */
	public final void relayout() {
		// Must run first, because setContent only ever shrinks contentWidth and contentHeight from
		// these full-size values.
		updateLayout();
		setContent(imageTable, headerText, bodyMarkup, type);
	}

	/** Populates the message box with given content.
	 *  Handles the markup parsing for text and images.
	 */
	public final void setContent(Hashtable imageTable, String headerText, String bodyMarkup, byte type)
	{
		frameCounter = 0;
		main.MainActivity.closeMenu();
		// A type of -1 gives a box with only the OK button.
		if (type != -1) {
			softRight = new Button(Strings.cancel, 1);
		}
	
		this.type = type;
		maxLineWidth = 0;

		// Header text width plus 10*scale padding on each side, with at least 50 px for the text
		// (90 px in total at scale 2).
		this.titleWidth = main.MainActivity.smallFont.measure( headerText) + (10*Layout.scale)*2;
		if (this.titleWidth < 50 + (10*Layout.scale)*2)
			this.titleWidth = 50 + (10*Layout.scale)*2;

		this.imageTable = imageTable;
		this.headerText = headerText;
		this.bodyMarkup = bodyMarkup;
		lines.removeAllElements();
		images.removeAllElements();

		String rest = bodyMarkup;

		int mode = 0;    // text and image blocks alternate around µ characters
		lineX = 0;
		// Every text line adds lineHeight before it is stored, so the first line lands at
		// lineHeight-10 (4 when lineHeight is 14).
		lineY = -10;

		// Each pass takes the text up to the next µ. mode starts at 0, so chunks go text, image
		// block, text, and so on; a string with no µ skips this loop.
		while ( rest.indexOf("µ") != -1)
		{
			String chunk = rest.substring(0, rest.indexOf("µ"));
			rest = rest.substring(rest.indexOf("µ") + 1, rest.length());

			if (mode == 1)
			{
				// image block: id,anchor,sameRow
				String imageId = chunk.substring(0, chunk.indexOf(","));

				chunk = chunk.substring(chunk.indexOf(",") + 1, chunk.length());

				// Image blocks must be "id,anchor,sameRow". A missing comma makes substring throw,
				// and a non-numeric id fails parseInt below.
				int anchor = Integer.parseInt(chunk.substring(0, chunk.indexOf(",")));

				boolean sameRow = Integer.parseInt(chunk.substring(chunk.indexOf(",") + 1, chunk.length())) != 0;

				Image image = (Image)imageTable.get(imageId);	// load corresponding image
				int column = 0;
				// The anchor picks a column of 0, 1 or 2. paint multiplies it by half the inner
				// width, giving the left edge, the middle or the right edge.
				switch (anchor)										// position of anchor
				{
					case Graphics.TOP | Graphics.HCENTER: column = 1; break;
					case Graphics.TOP | Graphics.RIGHT: column = 2; break;
					default: column = 0; break;
				}

				// The image is placed 5 px below where the next text line would start.
				ImageRow newImage = new ImageRow(Integer.parseInt(imageId), column, lineY + lineHeight + 5, anchor, sameRow);
				image.getWidth();
				newImage.height = image.getHeight();

				// sameRow needs an earlier image, or elementAt(-1) throws. The two images share a
				// bottom edge. A previous image 20 high at y 30 with a new one 30 high moves the
				// previous to y 40, and the new one goes to 40+20-30 = 30; both end at 60.
				if (sameRow)
				{
					// row shared with previous image on the same row
					ImageRow prevImage = (ImageRow)images.elementAt(images.size()-1);
					int prevHeight = ((Image)imageTable.get(prevImage.id+"")).getHeight();
					if (image.getHeight() > prevHeight)
					{
						prevImage.y += image.getHeight()-prevHeight;
					}
					newImage.y = prevImage.y + prevHeight-image.getHeight();
				}

				// Same -10 offset as the start, so the next line sits lineHeight-10 below the
				// image.
				lineY = newImage.y + image.getHeight()-10;
				images.addElement(newImage);

				// Keeps the image spec out of the text layout below.
				chunk = "";
			}
			mode = mode == 1 ? 0 : 1;

			String part;
			while ( true)
			{
				if ( chunk.indexOf("¶") != -1)
				{
					part = chunk.substring( 0, chunk.indexOf("¶"));
					chunk = chunk.substring( chunk.indexOf("¶") + 1, chunk.length());

					// Only a chunk that parses as hex becomes a rule. Any other chunk, including
					// an empty one, is laid out as text; empty text adds nothing.
					try
					{
						Integer.parseInt( part, 16);		// a hex colour marks a rule line
						addTaggedText( "¶"+part);

						// Pulls the caret up so a rule takes half a line.
						lineY-=lineHeight/2;
					} 
					catch ( Exception e)
					{
						addTaggedText( part);
					}
				} else {

					if (!chunk.equals(""))
					{
						addTaggedText( chunk.substring(0, chunk.length()-1));  // drops the last character
					}

					// Another µ means the outer loop must handle it. Otherwise the rest of the
					// rest is pulled into this loop so its ¶ markers are split here, which
					// leaves rest empty.
					if ( rest.indexOf("µ") != -1 || rest.indexOf("¶") == -1)
					{ break; }

					chunk = rest;
					rest = "";
				}
			}
		}
		addTaggedText( rest);		// text after the last µ

		textOffsetX = 9*Layout.scale; // shrink the panel to fit narrow content
		// Narrow content keeps the full width; only a widest line between 120 and contentWidth-30
		// px shrinks the panel.
		if (maxLineWidth > 120 && maxLineWidth < contentWidth-30) {
			contentWidth = maxLineWidth+20;
			textOffsetX = 10;
		}

		// Height shrinks to the content plus two lines and padding, but only when that leaves at
		// least 30 px to spare.
		if (lineY + 10 + (lineHeight << 1) < contentHeight - 30)
		{
			contentHeight = lineY + 10 + (lineHeight << 1) + 20;
		}

		// The overflow of the laid-out text past the visible body, with two line heights held
		// back. Short content clamps to 0, so it cannot scroll.
		maxScroll = lineY - (contentHeight-Theme.headerHeight-Layout.margin*2 - (lineHeight << 1));
		if ( maxScroll < 0)
		{
			maxScroll = 0;
		}
		scrollTarget = 0;
		scrollY = 0;

		// Centred horizontally, and vertically within the area below the title bar.
		originX = ((main.MainActivity.screenWidth-contentWidth) / 2);
		originY = ((main.MainActivity.screenHeight-main.MainActivity.titleHeight - contentHeight) / 2);
	}

	/** Handles scrolling. Called by main loop */
	public final void update()
	{
		frameCounter++;
		boolean keyScrolled = false;							// need to handle keys and touch differently

		if ( flingVelocity != 0)
		{
			// Halves toward zero each frame. An arithmetic shift leaves negative values stuck at
			// -1 (-5, -3, -2, -1), hence the check below.
			flingVelocity += (-flingVelocity) >> 1;
		}
		if ( flingVelocity == -1)
		{
			flingVelocity = 0;
		}

		// A drag starts only on a press inside the panel; later moves are relative to the scroll
		// at that press.
		if ( main.MainActivity.touchPressed
			&& main.MainActivity.touchInRect( originX, originY, contentWidth, contentHeight)
			&& !dragging)
		{
            dragStartScroll = scrollY;
			dragging = true;
            momentum = 0;
        }

		if ( dragging)
		{
			int deltaY = main.MainActivity.dragDeltaY();

			if ( main.MainActivity.touchHeld)
			{
				// Samples the pointer every third tick, which gives the reference point for
				// measuring a fling on release.
				if ( main.MainActivity.dragSampleTick % 3 == 0)
				{
					touchY = main.MainActivity.touchY;
					touchFrame = frameCounter;
				}
				scrollTarget = dragStartScroll + deltaY;
                momentum = 0;

                // if scrolled out of bounds, half the delta
                if ( scrollTarget < 0 || scrollTarget > maxScroll)
                {
					scrollTarget = dragStartScroll + ( deltaY/2);
				}
				scrollY = scrollTarget;
            }
			if ( main.MainActivity.touchReleased)
			{
				dragging = false;
				// A fling needs more than 40 px since the last sample, fewer than 10 frames, and a
				// release inside the scroll range. Momentum is px per frame times 10, so 60 px
				// over 3 frames gives 200.
				int frames = frameCounter-touchFrame;
				int flingDistance = touchY-main.MainActivity.touchY;

				if ( MathUtil.abs( flingDistance) > 40 && frames < 10 && scrollTarget > 0 && scrollTarget < maxScroll)
				{
					momentum = (flingDistance / frames) * 10;
				}
				touchFrame = -1;
				// short drag: keep the dragged position
				if ( Math.abs( deltaY) < 10)
				{
                    scrollTarget = dragStartScroll + deltaY;
                }

            }
        }
		// Keys scroll 14 px per frame and are clamped hard to the range, with none of the elastic
		// overshoot a drag allows.
		if ( main.MainActivity.keyDown[2])
		{
			keyScrolled = true;
			scrollTarget -= 14;
		} else if ( main.MainActivity.keyDown[8])
		{
			keyScrolled = true;
			scrollTarget += 14;
		}

		if ( keyScrolled)
		{
			if ( scrollTarget < 0)
			{
				scrollTarget = 0;
			}
			if ( scrollTarget > maxScroll)
			{
				scrollTarget = maxScroll;
			}
		}
		// handle momentum and bounce back
		if ( momentum != 0)
		{
			if ( scrollY < 0 || scrollY > maxScroll)
			{
				// bounce back
				momentum -= momentum/4;
				scrollY += momentum/20;
				if ( momentum/10 <= 1)
				{
					// stop bounce at a sensible point
					momentum = 0;
				}
			}

			// Overshoot is capped at half the panel height. Past that, the scroll pins at the cap
			// and the momentum stops.
			if ( scrollY < 0)
			{
				if ( scrollY < -contentHeight/2)
				{
					scrollY = -(contentHeight/2);
					scrollTarget = 0;
					momentum = 0;
				}
			} else if ( scrollY > maxScroll)
			{
				if ( scrollY > maxScroll+(contentHeight/2))
				{
					scrollY = maxScroll+(contentHeight/2);
					scrollTarget = maxScroll;
					momentum = 0;
				}
			} else
			{
				// else in the main area
				scrollY += momentum/10;
			}
			scrollTarget = scrollY;
			// slow momentum
			momentum -= momentum/10;

			// Integer division makes this true for any momentum from -9 to 9. Momentum 200 moves
			// 20 px, then decays by a tenth each frame.
			if (momentum / 10 == 0) {
				momentum = 0;
			}
		}
		// end of drag momentum and elasticity

		else if ( scrollY < 0)
		{
			// With no momentum left, an overscroll aims back at the nearest bound, and the spring
			// below pulls it there.
			scrollTarget = 0;
		} else if ( scrollY > maxScroll)
		{
			scrollTarget = maxScroll;
		}
		// snap back

		if ( scrollY != scrollTarget)
		{
			// This spring moves about a quarter of the gap per frame. A gap of 40 gives 160, which
			// moves 10 px. The low 4 bits stay as a sub-pixel remainder from 0 to 15, and that
			// also holds for negative values because >> floors.
			scrollDelta = (scrollTarget-scrollY) << 2;
			scrollVelocity += scrollDelta;
			scrollY += scrollVelocity >> 4;
			scrollVelocity &= 0x0f;
		}

		super.update();	// deal with response - exit the menu if necessary
	}

	public final void paint(Graphics g) {			// overlaid on playing field

		main.MainActivity.paintScreen( g);
		main.MainActivity.painter.drawPanel(g, originX, originY, contentHeight, contentWidth, 0, 0,
		        Theme.get().background, titleWidth, Theme.headerHeight, 1, 1, Theme.get().border, Theme.get().style, headerText);

		// Clips to the panel body under the header, so scrolled content never draws over the
		// header or the border.
		g.setClip(originX + 4, originY + Theme.headerHeight + 4 * Layout.scale,
		        contentWidth - 8, contentHeight - Theme.headerHeight - 8 * Layout.scale);
		g.translate(originX + textOffsetX, originY + Theme.headerHeight);
		// Content is drawn in layout coordinates shifted up by scrollY, so the culling below
		// compares y directly against scrollY.
		g.translate(0, -scrollY);

		g.setColor(0);
		for (int i = 0; i < lines.size(); i++) {
			TextLine line = (TextLine)lines.elementAt( i);

			// skip all lines above start of display area
			if ( line.y <= scrollY - 10) {
			} else if ( line.y >= scrollY + contentHeight) {
				// skip all lines below bottom
			} else {

			    // ¶ followed by a hex colour is a rule line
				if ( line.text.length() > 2 && line.text.substring( 0, 1).equals("¶")) {

					// The rule is screenWidth minus twice x wide; the clip trims it to the panel.
					int color = Integer.parseInt( line.text.substring( 1, line.text.length()), 16);
					Theme.drawRule( line.x, line.y, main.MainActivity.screenWidth - (line.x << 1), 1, color, g);

				} else {
					// coordinates based on text alignment
					int x = line.x;
					if (line.align == 2)  // hcentre
					{
						x += ((contentWidth - 30) / 2) + 4;
					} else if (line.align == 1) // right
					{
						x += (contentWidth - 30) + 10;
					}

					if (line.text.length() > 2 && line.text.substring(0, 1).equals("Ę"))
					{
						// Ę lines use the item font
						main.MainActivity.itemFont.drawString(g, line.text.substring(1, line.text.length()), x, line.y, line.align);
					} else {
						main.MainActivity.smallFont.drawString( g, line.text, x, line.y, line.align);
					}
				}
			}
		}

		for (int i = 0; i < images.size(); i++) {
			ImageRow row = (ImageRow)images.elementAt( i);

			// skip all images above start of display area
			if (row.y + row.height <= scrollY) {
			} else if (row.y >= scrollY + contentHeight) {
				// skip all images below bottom
			} else {

				Image image = (Image)imageTable.get( row.id+"");
				// Column 0, 1 or 2 times half the inner width gives the left, middle or right
				// position for the anchor.
				g.drawImage(image, row.column* ((contentWidth-(textOffsetX << 1))/2), row.y, row.anchor);
			}
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());
		main.MainActivity.resetClip(g);
		super.paint( g);
	}


	/** Handles button commands: 0 closes the message, 1 passes the type to the reward handler. */
	@Override
    public final void onCommand(int id, int index)
	{
		switch ( id) {
			case 0:
			{
				// Closing empties the content, including the caller's image table, because
				// setContent keeps that same Hashtable rather than a copy.
				lines.removeAllElements();
				images.removeAllElements();
				imageTable.clear();

                main.MainActivity.activeMessage = null;
				main.MainActivity.onMessageClosed();
                instance = null;
			}
			return;

			case 1:
				// Claiming leaves the box open.
				Rewards.getInstance().claim( type);
				break;

            default:
                break;
        }
    }

	/**
	 * Splits off the lines marked with Ę, which are drawn in the item font.
	 */
	private void addTaggedText(String string)
	{
		int index;
		// Ę applies only from the marker to the next newline. Text before it stays untagged, and
		// the rest is scanned again for more Ę; with no newline, everything after Ę is tagged.
		if ((index = string.indexOf("Ę")) != -1)
		{
			addWrappedLine( string.substring(0, index), "");

			string = string.substring(index + 1);
			if ((index = string.indexOf("\n")) != -1)
			{
				addWrappedLine(string.substring(0, index), "Ę");
				addTaggedText(string.substring(index + 1));
			} else {
				addWrappedLine(string, "Ę");
			}
		} else {
			addWrappedLine(string, "");
		}
	}

	private void addWrappedLine(String string, String tag)
	{
		if (string.equals(""))
		{ return; }

		int index;

		// 'ę' followed by a digit sets the alignment up to the end of the line

		if ((index = string.indexOf("ę")) != -1)
		{
			if ( !string.substring(0, index).equals(""))
				addWrappedLine( string.substring(0, index), tag, 0);

			// The marker must be followed by a single digit, or parseInt or substring throws.
			int align = Integer.parseInt ( string.substring(index + 1, index + 2));
			string = string.substring(index + 2, string.length());  // drops the marker and alignment digit

			// The alignment lasts only to the newline; the text after it restarts at alignment 0.
			if ((index = string.indexOf("\n")) != -1)
			{
				addWrappedLine( string.substring(0, index), tag, align);
				addWrappedLine( string.substring(index + 1), tag);
			} else {
				addWrappedLine( string, tag, align);
			}
		} else {
			addWrappedLine ( string, tag, 0);
		}
	}

	private void addWrappedLine(String string, String tag, int align)
	{
		int font = 0;
		String[] segments;

		// Lines with the Ę tag are drawn in the item font, so they are wrapped and measured in it.
		if ( tag.equals( "Ę"))
		{
			font = 1;
			segments = main.MainActivity.itemFont.wrap(string, contentWidth - 30 - (8* Layout.scale));  // max width
		} else
			segments = main.MainActivity.smallFont.wrap(string, contentWidth - 30 - (8* Layout.scale));

		for (int k = 0; k < segments.length; k++)
		{
			int lineWidth;// measure the line width

			if (font == 1)
				lineWidth = main.MainActivity.itemFont.measure( segments[k]);
			else
				lineWidth = main.MainActivity.smallFont.measure( segments[k]);

			if (lineWidth > maxLineWidth)
			{
				maxLineWidth = lineWidth;
			}

			// The caret advances before the line is stored, so each stored y is that line's own
			// position.
			lineY += lineHeight;
			TextLine line = new TextLine (lineX, lineY, tag+segments[k]);
			line.align = align;
			lines.addElement(line);			// add to list
		}
	}
}
