/*
 * Holds the display state of a resource that shows images and text: normal, disabled and rollover
 * image sources, disabled and rollover CSS classes, image width and height, text, text alignment,
 * distance and alt text. Each property has a default field plus an optional table of per-session
 * overrides keyed by session id, created on the first session write. Setters write the default
 * when the session is null and otherwise write the table, then call assertChannel with the
 * property's bit mask and that session. releaseSession drops one session's overrides for every
 * property, while release resets the defaults and empties the tables.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.welnetra.services.wgui.util.WGUIUtilities;

public class WLabel
extends WResource {
    
    /**
     * Bits passed to assertChannel, one per property, covering bits 16 to 26 of a long; the
     * int-valued properties use these in their setters just as the string ones do.
     */
    public static final long IMAGE_BIT_MASK          = 0x00010000L;
    public static final long DISABLED_IMAGE_BIT_MASK = 0x00020000L;
    public static final long DISABLED_CSS_CLASS_BIT_MASK
                                                     = 0x00040000L;
    public static final long ROLLOVER_IMAGE_BIT_MASK = 0x00080000L;
    public static final long ROLLOVER_CSS_CLASS_BIT_MASK
                                                     = 0x00100000L;
    public static final long IMAGE_WIDTH_BIT_MASK    = 0x00200000L;
    public static final long IMAGE_HEIGHT_BIT_MASK   = 0x00400000L;
    public static final long TEXT_BIT_MASK           = 0x00800000L;
    public static final long TEXT_ALIGNMENT_BIT_MASK = 0x01000000L;
    public static final long DISTANCE_BIT_MASK       = 0x02000000L;
    public static final long ALT_BIT_MASK            = 0x04000000L;
    
    /**
     * Bits kept in the inherited setMask, only for the four int properties; the default-value
     * setters set or clear them, and the no-argument check methods read them back.
     */
    protected static final int SET_IMAGE_WIDTH_BIT_MASK  = 0x00000020;
    protected static final int SET_IMAGE_HEIGHT_BIT_MASK = 0x00000040;
    protected static final int SET_TEXT_ALIGNMENT_BIT_MASK
                                                         = 0x00000080;
    protected static final int SET_DISTANCE_BIT_MASK     = 0x00000100;
    
    /**
     * Returned by getDefaultCssClass, which overrides the parent hook.
     */
    public static final String DEFAULT_CSSCLASS = "WLabel";
    
    /**
     * The per-session override table for image, keyed by session id; it stays null until the first
     * session-specific write.
     */
    protected Hashtable imageTable;
    protected String image;
    
    protected Hashtable disabledImageTable;
    protected String disabledImage;
    
    protected Hashtable disabledCssClassTable;
    protected String disabledCssClass;
    
    protected Hashtable rolloverImageTable;
    protected String rolloverImage;
    
    protected Hashtable rolloverCssClassTable;
    protected String rolloverCssClass;
    
    /**
     * Int-valued overrides use HashObjIntS rather than Hashtable, so their removal reports absence
     * by throwing NoSuchElementException (see removeImageWidth).
     */
    protected HashObjIntS imageWidthTable;
    /**
     * The -1 starting value is the same value the default setters treat as "not set" when they
     * update setMask.
     */
    protected int imageWidth = -1;
    
    protected HashObjIntS imageHeightTable;
    protected int imageHeight = -1;
    
    protected Hashtable textTable;
    protected String text;
    
    protected HashObjIntS alignmentTable;
    /**
     * release restores alignment to this same starting value of 4.
     */
    protected int alignment = 4;
    
    protected HashObjIntS distanceTable;
    /**
     * Distance starts at 0, not -1, so it differs from the "not set" value that the setters use
     * for setMask.
     */
    protected int distance = 0;
    
    protected Hashtable altTable;
    protected String alt;
    
    /**
     * Buffer filled by appendCode; it stays null until the first append, and release sets it back
     * to null.
     */
    protected StringBuffer code;
    
    /**
     * Both constructors only pass their arguments on to WResource; every property starts at the
     * field initialisers above.
     */
    public WLabel(final int uicId) {
        super(uicId);
    }
    
    public WLabel(final int uicId, final String uid) {
        super(uicId, uid);
    }
    
    protected String getDefaultCssClass() {
        return DEFAULT_CSSCLASS;
    }
    
    public String getAlt() {
        return this.alt;
    }

    /**
     * Reads the override for the session through getProperty; any fallback to the default happens
     * inside getProperty, not here.
     */
    public String getAlt(final String sessionId) {
        return (String) getProperty(sessionId, this.altTable);
    }
    
    /**
     * With a null locale array the raw default is returned without localisation; otherwise the
     * default goes through localizeProperty with the locales.
     */
    public String getAlt(final Locale[] locales) {
        if(locales == null) {
            return this.alt;
        }
        return localizeProperty(this.alt, locales);
    }
    
    /**
     * The session value is looked up first, and then it is localised together with the session id.
     * With null locales the method behaves exactly like getAlt(sessionId).
     */
    public String getAlt(final String sessionId,
            final Locale[] locales) {
        if(locales == null) {
            return getAlt(sessionId);
        }
        return localizeProperty(getAlt(sessionId), locales, sessionId);
    }
    
    /**
     * Delegates with a null session, so it writes only the default value.
     */
    public void setAlt(final String alt) {
        setAlt(alt, null);
    }

    /**
     * With no session, assertDefaultNotEquals decides whether the default actually changes before
     * the field is written and assertChannel fires. With a session, the value must be non-null,
     * because Hashtable rejects null values and the equals call needs a receiver. An unchanged
     * per-session value triggers no assertChannel call.
     */
    public void setAlt(final String alt,
                       final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.alt, alt)) {
                this.alt = alt;
                assertChannel(ALT_BIT_MASK, null);
            }
        } else {
            if(this.altTable == null) {
                // The table is created lazily with capacity WComponentsActivator.sessionsSize and
                // load factor 1. Hashtable then only rehashes once the entry count reaches that
                // capacity.
                this.altTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.altTable.put(sessionId, alt);
                assertChannel(ALT_BIT_MASK, sessionId);
            } else if(!alt.equals(this.altTable.get(sessionId))) {
                this.altTable.put(sessionId, alt);
                assertChannel(ALT_BIT_MASK, sessionId);
            }
        }
        return;
    }
    
    /**
     * A null session or an absent table does nothing. assertChannel fires only when remove
     * actually returned a stored value, so removing an unknown session stays silent.
     */
    public void removeAlt(final String sessionId) {
        if(this.altTable != null && sessionId != null) {
            if(this.altTable.remove(sessionId) != null) {
                assertChannel(ALT_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Empties the table but keeps it allocated, then reports one change with a null session
     * covering all sessions. It runs even if the table was already empty.
     */
    public void removeAltSessionValues() {
        if(this.altTable != null) {
            this.altTable.clear();
            assertChannel(ALT_BIT_MASK, null);
        }
    }
    
    public String getImageSource() {
        return this.image;
    }

    /**
     * Per-session image source lookup. As with getAlt, it is routed through getProperty.
     */
    public String getImageSource(final String sessionId) {
        return (String) getProperty(sessionId, this.imageTable);
    }

    public String getImageSource(final Locale[] locales) {
        if(locales == null) {
            return this.image;
        }
        return localizeProperty(this.image, locales);
    }

    /**
     * First resolves the session value, then localises it with the session id. Null locales skip
     * localisation.
     */
    public String getImageSource(final String sessionId,
            final Locale[] locales) {
        if(locales == null) {
            return getImageSource(sessionId);
        }
        return localizeProperty(getImageSource(sessionId), locales, sessionId);
    }

    public void setImageSource(final String image) {
        setImageSource(image, null);
    }

    /**
     * Same write pattern as setAlt. The default path is guarded by assertDefaultNotEquals, and a
     * session value must be non-null because of the equals call and Hashtable.
     */
    public void setImageSource(final String image,
                               final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.image, image)) {
                this.image = image;
                assertChannel(IMAGE_BIT_MASK, null);
            }
        } else {
            if(this.imageTable == null) {
                this.imageTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.imageTable.put(sessionId, image);
                assertChannel(IMAGE_BIT_MASK, sessionId);
            } else if(!image.equals(this.imageTable.get(sessionId))) {
                this.imageTable.put(sessionId, image);
                assertChannel(IMAGE_BIT_MASK, sessionId);
            }
        }
        return;
    }

    /**
     * Only a real removal produces an assertChannel call for IMAGE_BIT_MASK with that session.
     */
    public void removeImageSource(final String sessionId) {
        if(this.imageTable != null && sessionId != null) {
            if(this.imageTable.remove(sessionId) != null) {
                assertChannel(IMAGE_BIT_MASK, sessionId);
            }
        }
    }

    /**
     * Clears all session overrides in one step and signals with a null session. The table object
     * is kept for later writes.
     */
    public void removeImageSourceSessionValues() {
        if(this.imageTable != null) {
            this.imageTable.clear();
            assertChannel(IMAGE_BIT_MASK, null);
        }
    }
    
    public String getDisabledImageSource() {
        return this.disabledImage;
    }

    public String getDisabledImageSource(final String sessionId) {
        return (String) getProperty(sessionId, this.disabledImageTable);
    }

    public String getDisabledImageSource(final Locale[] locales) {
        if(locales == null) {
            return this.disabledImage;
        }
        return localizeProperty(this.disabledImage, locales);
    }

    /**
     * Localises the session's disabled image with the locales and session id, or returns it
     * unchanged when locales is null.
     */
    public String getDisabledImageSource(final String sessionId,
            final Locale[] locales) {
        if(locales == null) {
            return getDisabledImageSource(sessionId);
        }
        return localizeProperty(getDisabledImageSource(sessionId), locales, sessionId);
    }

    public void setDisabledImageSource(final String disabledImage) {
        setDisabledImageSource(disabledImage, null);
    }

    /**
     * The first session write creates the table and always reports. Later writes report only if
     * the stored value differs from the new one.
     */
    public void setDisabledImageSource(final String disabledImage,
                                       final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.disabledImage, disabledImage)) {
                this.disabledImage = disabledImage;
                assertChannel(DISABLED_IMAGE_BIT_MASK, null);
            }
        } else {
            if (this.disabledImageTable == null) {
                this.disabledImageTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.disabledImageTable.put(sessionId, disabledImage);
                assertChannel(DISABLED_IMAGE_BIT_MASK, sessionId);
            } else if(!disabledImage.equals(this.disabledImageTable.get(sessionId))) {
                this.disabledImageTable.put(sessionId, disabledImage);
                assertChannel(DISABLED_IMAGE_BIT_MASK, sessionId);
            }
        }
        return;
    }

    /**
     * A null session id is ignored, since Hashtable.remove would throw on a null key.
     */
    public void removeDisabledImageSource(final String sessionId) {
        if(this.disabledImageTable != null  && sessionId != null) {
            if(this.disabledImageTable.remove(sessionId) != null) {
                assertChannel(DISABLED_IMAGE_BIT_MASK, sessionId);
            }
        }
    }

    public void removeDisabledImageSourceSessionValues() {
        if(this.disabledImageTable != null) {
            this.disabledImageTable.clear();
            assertChannel(DISABLED_IMAGE_BIT_MASK, null);
        }
    }

    public String getDisabledCssClass() {
        return this.disabledCssClass;
    }

    /**
     * The CSS class properties have no locale-aware getters, unlike the image and text properties.
     */
    public String getDisabledCssClass(final String sessionId) {
        return (String) getProperty(sessionId, this.disabledCssClassTable);
    }

    public void setDisabledCssClass(final String disabledCssClass) {
        setDisabledCssClass(disabledCssClass, null);
    }

    /**
     * Same write pattern as the image setters. A per-session class must be non-null.
     */
    public void setDisabledCssClass(final String disabledCssClass,
                                    final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.disabledCssClass, disabledCssClass)) {
                this.disabledCssClass = disabledCssClass;
                assertChannel(DISABLED_CSS_CLASS_BIT_MASK, null);
            }
        } else {
            if(this.disabledCssClassTable == null) {
                this.disabledCssClassTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.disabledCssClassTable.put(sessionId, disabledCssClass);
                assertChannel(DISABLED_CSS_CLASS_BIT_MASK, sessionId);
            } else if(!disabledCssClass.equals(this.disabledCssClassTable.get(sessionId))) {
                this.disabledCssClassTable.put(sessionId, disabledCssClass);
                assertChannel(DISABLED_CSS_CLASS_BIT_MASK, sessionId);
            }
        }
    }

    /**
     * Drops one session's disabled CSS class and reports only if one was stored.
     */
    public void removeDisabledCssClass(final String sessionId) {
        if(this.disabledCssClassTable != null && sessionId != null) {
            if(this.disabledCssClassTable.remove(sessionId) != null) {
                assertChannel(DISABLED_CSS_CLASS_BIT_MASK, sessionId);
            }
        }
    }

    public void removeDisabledCssClassSessionValues() {
        if(this.disabledCssClassTable != null) {
            this.disabledCssClassTable.clear();
            assertChannel(DISABLED_CSS_CLASS_BIT_MASK, null);
        }
    }

    public String getRolloverImageSource() {
        return this.rolloverImage;
    }

    public String getRolloverImageSource(final String sessionId) {
        return (String) getProperty(sessionId, this.rolloverImageTable);
    }
    
    public String getRolloverImageSource(final Locale[] locales) {
        if(locales == null) {
            return this.rolloverImage;
        }
        return localizeProperty(this.rolloverImage, locales);
    }
    
    /**
     * Resolves the session rollover image, then localises it when locales are given.
     */
    public String getRolloverImageSource(final String sessionId,
            final Locale[] locales) {
        if(locales == null) {
            return getRolloverImageSource(sessionId);
        }
        return localizeProperty(getRolloverImageSource(sessionId), locales, sessionId);
    }

    public void setRolloverImageSource(final String rolloverImage) {
        setRolloverImageSource(rolloverImage, null);
    }

    /**
     * The default path is guarded by assertDefaultNotEquals. The session path compares against the
     * stored entry before overwriting and reporting.
     */
    public void setRolloverImageSource(final String rolloverImage,
                                       final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.rolloverImage, rolloverImage)) {
                this.rolloverImage = rolloverImage;
                assertChannel(ROLLOVER_IMAGE_BIT_MASK, null);
            }
        } else {
            if(this.rolloverImageTable == null) {
                this.rolloverImageTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.rolloverImageTable.put(sessionId, rolloverImage);
                assertChannel(ROLLOVER_IMAGE_BIT_MASK, sessionId);
            } else if(!rolloverImage.equals(this.rolloverImageTable.get(sessionId))) {
                this.rolloverImageTable.put(sessionId, rolloverImage);
               assertChannel(ROLLOVER_IMAGE_BIT_MASK, sessionId);
            }
        }
        return;
    }

    /**
     * Silently ignores absent sessions, a missing table and a null id.
     */
    public void removeRolloverImageSource(final String sessionId) {
        if(this.rolloverImageTable != null && sessionId != null) {
            if(this.rolloverImageTable.remove(sessionId) != null) {
                assertChannel(ROLLOVER_IMAGE_BIT_MASK, sessionId);
            }
        }
    }

    public void removeRolloverImageSourceSessionValues() {
        if(this.rolloverImageTable != null) {
            this.rolloverImageTable.clear();
            assertChannel(ROLLOVER_IMAGE_BIT_MASK, null);
        }
    }

    public String getRolloverCssClass() {
        return this.rolloverCssClass;
    }

    public String getRolloverCssClass(final String sessionId) {
        return (String) getProperty(sessionId, this.rolloverCssClassTable);
    }
    
    public void setRolloverCssClass(final String rolloverCssClass) {
        setRolloverCssClass(rolloverCssClass, null);
    }

    /**
     * A rollover class set for a session must be non-null. A repeat of the stored value makes no
     * assertChannel call.
     */
    public void setRolloverCssClass(final String rolloverCssClass,
                                    final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.rolloverCssClass, rolloverCssClass)) {
                this.rolloverCssClass = rolloverCssClass;
                assertChannel(ROLLOVER_CSS_CLASS_BIT_MASK, null);
            }
        } else {
            if(this.rolloverCssClassTable == null) {
                this.rolloverCssClassTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.rolloverCssClassTable.put(sessionId, rolloverCssClass);
                assertChannel(ROLLOVER_CSS_CLASS_BIT_MASK, sessionId);
            } else if(!rolloverCssClass.equals(this.rolloverCssClassTable.get(sessionId))) {
                this.rolloverCssClassTable.put(sessionId, rolloverCssClass);
                assertChannel(ROLLOVER_CSS_CLASS_BIT_MASK, sessionId);
            }
        }
        return;
    }

    public void removeRolloverCssClass(final String sessionId) {
        if(this.rolloverCssClassTable != null && sessionId != null) {
            if(this.rolloverCssClassTable.remove(sessionId) != null) {
                assertChannel(ROLLOVER_CSS_CLASS_BIT_MASK, sessionId);
            }
        }
    }

    public void removeRolloverCssClassSessionValues() {
        if(this.rolloverCssClassTable != null) {
            this.rolloverCssClassTable.clear();
            assertChannel(ROLLOVER_CSS_CLASS_BIT_MASK, null);
        }
    }

    /**
     * Returns the default width, which is -1 when no width was set.
     */
    public int getImageWidth() {
        return this.imageWidth;
    }
    
    /**
     * Reports whether the last default-width setter stored a value other than -1. This reads
     * setMask, not the width field.
     */
    public boolean checkImageWidth() {
        return (super.setMask & SET_IMAGE_WIDTH_BIT_MASK) > 0;
    }
    
    /**
     * Passes the default width as the third argument, next to the session table.
     */
    public int getImageWidth(final String sessionId) {
        return getProperty(sessionId, this.imageWidthTable, this.imageWidth);
    }

    /**
     * Delegates the per-session presence test to checkProperty on the width table.
     */
    public boolean checkImageWidth(final String sessionId) {
        return checkProperty(sessionId, this.imageWidthTable);
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text before anything
     * changes. For example, "120" stores 120 and sets bit 0x20 in setMask.
     */
    public void setImageWidth(final String imageWidth) {
        final int imageWidthInt = Integer.parseInt(imageWidth);
        setImageWidth(imageWidthInt, null);
        super.setMask = (imageWidthInt != -1 ? super.setMask | SET_IMAGE_WIDTH_BIT_MASK :
                super.setMask & ~SET_IMAGE_WIDTH_BIT_MASK);
    }

    /**
     * After storing the default, setMask is updated. Any value other than -1 sets
     * SET_IMAGE_WIDTH_BIT_MASK, and -1 clears it, so checkImageWidth turns false again. For
     * example, setImageWidth(-1) clears the bit.
     */
    public void setImageWidth(final int imageWidth) {
        setImageWidth(imageWidth, null);
        super.setMask = (imageWidth != -1 ? super.setMask | SET_IMAGE_WIDTH_BIT_MASK :
                super.setMask & ~SET_IMAGE_WIDTH_BIT_MASK);
    }
    
    /**
     * Parses and stores a per-session width. Session setters never touch setMask.
     */
    public void setImageWidth(final String imageWidth,
                              final String sessionId) {
        final int imageWidthInt = Integer.parseInt(imageWidth);
        setImageWidth(imageWidthInt, sessionId);
    }
    
    /**
     * The default is written and reported only when it differs. The session path, unlike the
     * string properties, puts and calls assertChannel on every call, even when the value is the
     * same.
     */
    public void setImageWidth(final int imageWidth,
                              final String sessionId) {
        if(sessionId == null) {
            if(imageWidth != this.imageWidth) {
                this.imageWidth = imageWidth;
                assertChannel(IMAGE_WIDTH_BIT_MASK, null);
            }
        } else {
            if(this.imageWidthTable == null) {
                this.imageWidthTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
                this.imageWidthTable.put(sessionId, imageWidth);
                assertChannel(IMAGE_WIDTH_BIT_MASK, sessionId);
            } else {
                this.imageWidthTable.put(sessionId, imageWidth);
                assertChannel(IMAGE_WIDTH_BIT_MASK, sessionId);
            }
        }
        return;
    }
    
    /**
     * HashObjIntS.remove throws NoSuchElementException for an absent session; the exception is
     * swallowed so that releasing an unknown session does nothing. A returned -1 also skips
     * assertChannel.
     */
    public void removeImageWidth(final String sessionId) {
        if(this.imageWidthTable != null && sessionId != null) {
            try {
                if(this.imageWidthTable.remove(sessionId) != -1) {
                    assertChannel(IMAGE_WIDTH_BIT_MASK, sessionId);
                }
            } catch(NoSuchElementException ex) {
                ;
            }
        }
    }
    
    /**
     * Uses removeAll on the int table, then reports one change for all sessions with a null
     * session id.
     */
    public void removeImageWidthSessionValues() {
        if(this.imageWidthTable != null) {
            this.imageWidthTable.removeAll();
            assertChannel(IMAGE_WIDTH_BIT_MASK, null);
        }
    }

    public int getImageHeight() {
        return this.imageHeight;
    }
    
    /**
     * True only if the last default height setter stored something other than -1.
     */
    public boolean checkImageHeight() {
        return (super.setMask & SET_IMAGE_HEIGHT_BIT_MASK) > 0;
    }
    
    /**
     * Passes the default height into getProperty alongside the per-session table.
     */
    public int getImageHeight(final String sessionId) {
        return getProperty(sessionId, this.imageHeightTable, this.imageHeight);
    }

    public boolean checkImageHeight(final String sessionId) {
        return checkProperty(sessionId, this.imageHeightTable);
    }

    /**
     * parseInt runs first, so malformed text leaves both the height and setMask untouched.
     */
    public void setImageHeight(final String imageHeight) {
        final int imageHeightInt = Integer.parseInt(imageHeight);
        setImageHeight(imageHeightInt, null);
        super.setMask = (imageHeightInt != -1 ? super.setMask | SET_IMAGE_HEIGHT_BIT_MASK :
                super.setMask & ~SET_IMAGE_HEIGHT_BIT_MASK);
    }

    /**
     * Setting any height other than -1 sets bit 0x40 in setMask, and -1 clears it.
     */
    public void setImageHeight(final int imageHeight) {
        setImageHeight(imageHeight, null);
        super.setMask = (imageHeight != -1 ? super.setMask | SET_IMAGE_HEIGHT_BIT_MASK :
                super.setMask & ~SET_IMAGE_HEIGHT_BIT_MASK);
    }
    
    public void setImageHeight(final String imageHeight,
                               final String sessionId) {
        final int imageHeightInt = Integer.parseInt(imageHeight);
        setImageHeight(imageHeightInt, sessionId);
    }
    
    /**
     * On the session path the table is written and assertChannel is called every time, with no
     * comparison against the previous value.
     */
    public void setImageHeight(final int imageHeight,
                               final String sessionId) {
        if(sessionId == null) {
            if(imageHeight != this.imageHeight) {
                this.imageHeight = imageHeight;
                assertChannel(IMAGE_HEIGHT_BIT_MASK, null);
            }
        } else {
            if(this.imageHeightTable == null) {
                this.imageHeightTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
                this.imageHeightTable.put(sessionId, imageHeight);
                assertChannel(IMAGE_HEIGHT_BIT_MASK, sessionId);
            } else {
                this.imageHeightTable.put(sessionId, imageHeight);
                assertChannel(IMAGE_HEIGHT_BIT_MASK, sessionId);
            }
        }
        return;
    }
    
    /**
     * An absent session makes remove throw NoSuchElementException, which is caught. A removed
     * value of -1 does not trigger assertChannel.
     */
    public void removeImageHeight(final String sessionId) {
        if(this.imageHeightTable != null && sessionId != null) {
            try {
                if(this.imageHeightTable.remove(sessionId) != -1) {
                    assertChannel(IMAGE_HEIGHT_BIT_MASK, sessionId);
                }
            } catch(NoSuchElementException ex) {
                ;
            }
        }
    }
    
    public void removeImageHeightSessionValues() {
        if(this.imageHeightTable != null) {
            this.imageHeightTable.removeAll();
            assertChannel(IMAGE_HEIGHT_BIT_MASK, null);
        }
    }

    public String getText() {
        return this.text;
    }

    /**
     * Per-session text lookup via getProperty.
     */
    public String getText(final String sessionId) {
        return (String) getProperty(sessionId, this.textTable);
    }

    public String getText(final Locale[] locales) {
        if(locales == null) {
            return this.text;
        }
        return localizeProperty(this.text, locales);
    }

    /**
     * With locales, the session's text and the session id go to localizeProperty. Without them, it
     * is the plain per-session value.
     */
    public String getText(final String sessionId,
            final Locale[] locales) {
        if(locales == null) {
            return getText(sessionId);
        }
        return localizeProperty(getText(sessionId), locales, sessionId);
    }

    public void setText(final String text) {
        setText(text, null);
    }

    /**
     * The text is compared before writing on both paths. A per-session text must be non-null,
     * since the equals call dereferences it.
     */
    public void setText(final String text,
                        final String sessionId) {
        if(sessionId == null) {
            if(assertDefaultNotEquals(this.text, text)) {
                this.text = text;
                assertChannel(TEXT_BIT_MASK, null);
            }
        } else {
            if(this.textTable == null) {
                this.textTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
                this.textTable.put(sessionId, text);
                assertChannel(TEXT_BIT_MASK, sessionId);
            } else if(!text.equals(this.textTable.get(sessionId))) {
                this.textTable.put(sessionId, text);
                assertChannel(TEXT_BIT_MASK, sessionId);
            }
        }
    }

    /**
     * Reports only when remove found an entry for the session.
     */
    public void removeText(final String sessionId) {
        if(this.textTable != null && sessionId != null) {
            if(this.textTable.remove(sessionId) != null) {
                assertChannel(TEXT_BIT_MASK, sessionId);
            }
        }
    }
    
    /**
     * Clears every session's text override and signals the change once with a null session.
     */
    public void removeTextSessionValues() {
        if(this.textTable != null) {
            this.textTable.clear();
            assertChannel(TEXT_BIT_MASK, null);
        }
    }

    public int getTextAlignment() {
        return this.alignment;
    }
    
    /**
     * The bit is set by the default alignment setters whenever the value is not -1. The initial
     * value 4 does not set it.
     */
    public boolean checkTextAlignment() {
        return (super.setMask & SET_TEXT_ALIGNMENT_BIT_MASK) > 0;
    }
    
    public int getTextAlignment(final String sessionId) {
        return getProperty(sessionId, this.alignmentTable, this.alignment);
    }

    public boolean checkTextAlignment(final String sessionId) {
        return checkProperty(sessionId, this.alignmentTable);
    }

    /**
     * For example, "2" becomes 2: the default changes if it differs from the current one, and bit
     * 0x80 is set. A non-numeric string throws before any state changes.
     */
    public void setTextAlignment(final String alignment) {
        final int alignmentInt = Integer.parseInt(alignment);
        setTextAlignment(alignmentInt, null);
        super.setMask = (alignmentInt != -1 ? super.setMask | SET_TEXT_ALIGNMENT_BIT_MASK :
                super.setMask & ~SET_TEXT_ALIGNMENT_BIT_MASK);
    }

    public void setTextAlignment(final int alignment) {
        setTextAlignment(alignment, null);
        super.setMask = (alignment != -1 ? super.setMask | SET_TEXT_ALIGNMENT_BIT_MASK :
                super.setMask & ~SET_TEXT_ALIGNMENT_BIT_MASK);
    }

    public void setTextAlignment(final String alignment,
                                 final String sessionId) {
        final int alignmentInt = Integer.parseInt(alignment);
        setTextAlignment(alignmentInt, sessionId);
    }

    /**
     * The default is reported only on change. Each session write is reported unconditionally.
     */
    public void setTextAlignment(final int alignment,
                                 final String sessionId) {
        if(sessionId == null) {
            if(alignment != this.alignment) {
                this.alignment = alignment;
                assertChannel(TEXT_ALIGNMENT_BIT_MASK, null);
            }
        } else {
            if(this.alignmentTable == null) {
                this.alignmentTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
                this.alignmentTable.put(sessionId, alignment);
                assertChannel(TEXT_ALIGNMENT_BIT_MASK, sessionId);
            } else {
                this.alignmentTable.put(sessionId, alignment);
                assertChannel(TEXT_ALIGNMENT_BIT_MASK, sessionId);
            }
        }
        return;
    }

    /**
     * A missing session entry throws NoSuchElementException from remove, which is ignored. A
     * removed value of -1 is not reported.
     */
    public void removeTextAlignment(final String sessionId) {
        if(this.alignmentTable != null && sessionId != null) {
            try {
                if(this.alignmentTable.remove(sessionId) != -1) {
                    assertChannel(TEXT_ALIGNMENT_BIT_MASK, sessionId);
                }
            } catch(NoSuchElementException ex) {
                ;
            }
        }
    }
    
    public void removeTextAlignmentSessionValues() {
        if(this.alignmentTable != null) {
            this.alignmentTable.removeAll();
            assertChannel(TEXT_ALIGNMENT_BIT_MASK, null);
        }
    }

    public int getDistance() {
        return this.distance;
    }
    
    /**
     * Because distance starts at 0 but only -1 clears the bit, calling setDistance(0) still sets
     * SET_DISTANCE_BIT_MASK.
     */
    public boolean checkDistance() {
        return (super.setMask & SET_DISTANCE_BIT_MASK) > 0;
    }
    
    public int getDistance(final String sessionId) {
        return getProperty(sessionId, this.distanceTable, this.distance);
    }

    public boolean checkDistance(final String sessionId) {
        return checkProperty(sessionId, this.distanceTable);
    }

    /**
     * Malformed text throws NumberFormatException before the distance or setMask change.
     */
    public void setDistance(final String distance) {
        final int distanceInt = Integer.parseInt(distance);
        setDistance(distanceInt, null);
        super.setMask = (distanceInt != -1 ? super.setMask | SET_DISTANCE_BIT_MASK :
                super.setMask & ~SET_DISTANCE_BIT_MASK);
    }

    public void setDistance(final int distance) {
        setDistance(distance, null);
        super.setMask = (distance != -1 ? super.setMask | SET_DISTANCE_BIT_MASK :
                super.setMask & ~SET_DISTANCE_BIT_MASK);
    }

    public void setDistance(final String distance,
                            final String sessionId) {
        final int distanceInt = Integer.parseInt(distance);
        setDistance(distanceInt, sessionId);
    }

    /**
     * Int property pattern: the default is written on change, and the session table is written and
     * reported on every call.
     */
    public void setDistance(final int distance,
                            final String sessionId) {
        if(sessionId == null) {
            if(distance != this.distance) {
                this.distance = distance;
                assertChannel(DISTANCE_BIT_MASK, null);
            }
        } else {
            if(this.distanceTable == null) {
                this.distanceTable = new HashObjIntS(WComponentsActivator.sessionsSize, 1.0);
                this.distanceTable.put(sessionId, distance);
                assertChannel(DISTANCE_BIT_MASK, sessionId);
            } else {
                this.distanceTable.put(sessionId, distance);
                assertChannel(DISTANCE_BIT_MASK, sessionId);
            }
        }
        return;
    }
    
    /**
     * Swallows NoSuchElementException for absent sessions and skips reporting when the removed
     * value is -1.
     */
    public void removeDistance(final String sessionId) {
        if(this.distanceTable != null && sessionId != null) {
            try {
                if(this.distanceTable.remove(sessionId) != -1) {
                    assertChannel(DISTANCE_BIT_MASK, sessionId);
                }
            } catch(NoSuchElementException ex) {
                ;
            }
        }
    }
    
    public void removeDistanceSessionValues() {
        if(this.distanceTable != null) {
            this.distanceTable.removeAll();
            assertChannel(DISTANCE_BIT_MASK, null);
        }
    }
    
    /**
     * Creates the buffer on first use, then appends. Successive calls concatenate in call order.
     */
    public void appendCode(final String _code) {
        if(this.code == null) {
            this.code = new StringBuffer();
        }
        this.code.append(_code);
    }
    
    /**
     * Returns null rather than an empty string if appendCode was never called.
     */
    public String getCode() {
        if(this.code == null) {
            return null;
        }
        return this.code.toString();
    }
    
    /**
     * After the parent's handling, and only when channelSupport is on, marks the image, disabled
     * image, rollover image and alt bits in changeMask. The first literal has the same value as
     * TEXT_BIT_MASK.
     */
    public void changeResourceAttributes() {
        super.changeResourceAttributes();
        if(super.channelSupport) {
            super.changeMask |= 0x00800000L;
            super.changeMask |= IMAGE_BIT_MASK;
            super.changeMask |= DISABLED_IMAGE_BIT_MASK;
            super.changeMask |= ROLLOVER_IMAGE_BIT_MASK;
            super.changeMask |= ALT_BIT_MASK;
        }
    }
    
    /**
     * Runs the parent's release first, then removes this session's entry for every property,
     * including the inherited CSS class. Each remove reports only if something was stored.
     */
    public void releaseSession(final String sessionId) {
        super.releaseSession(sessionId);
        removeImageSource(sessionId);
        removeCssClass(sessionId);
        removeDisabledImageSource(sessionId);
        removeDisabledCssClass(sessionId);
        removeRolloverImageSource(sessionId);
        removeRolloverCssClass(sessionId);
        removeImageWidth(sessionId);
        removeImageHeight(sessionId);
        removeText(sessionId);
        removeTextAlignment(sessionId);
        removeDistance(sessionId);
        removeAlt(sessionId);
    }
    
    /**
     * Restores every default to its field initial value: null strings, -1 for width and height, 4
     * for alignment and 0 for distance. The tables are emptied but kept allocated, so later
     * session writes skip the lazy creation. No assertChannel calls are made here, and setMask is
     * not touched by this method.
     */
    public void release() {
        super.release();
        this.text = this.rolloverCssClass = this.rolloverImage =
            this.disabledCssClass = this.disabledImage = this.image =
                this.alt = null;
        this.imageHeight = this.imageWidth = -1;
        this.alignment = 4;
        this.distance = 0;
        if(this.imageWidthTable != null) {
            this.imageWidthTable.removeAll();
        }
        if(this.imageHeightTable != null) {
            this.imageHeightTable.removeAll();
        }
        if(this.imageTable != null) {
            this.imageTable.clear();
        }
        if(this.disabledImageTable != null) {
            this.disabledImageTable.clear();
        }
        if(this.disabledCssClassTable != null) {
            this.disabledCssClassTable.clear();
        }
        if(this.rolloverImageTable != null) {
            this.rolloverImageTable.clear();
        }
        if(this.rolloverCssClassTable != null) {
            this.rolloverCssClassTable.clear();
        }
        if(this.textTable != null) {
            this.textTable.clear();
        }
        if(this.alignmentTable != null) {
            this.alignmentTable.removeAll();
        }
        if(this.distanceTable != null) {
            this.distanceTable.removeAll();
        }
        if(this.altTable != null) {
            this.altTable.clear();
        }
        if(this.code != null) {
            this.code = null;
        }
    }
    
    /**
     * Builds a parent-first dump with one "{name: default}<br>" line per property, each followed
     * by that property's session table rendered by WGUIUtilities.appendHashtable.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("  {image: ").append(this.image).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.imageTable, sb);
        sb.append("  {disabled image: ").append(this.disabledImage).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.disabledImageTable, sb);
        sb.append("  {disabled image css class: ").append(this.disabledCssClass).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.disabledCssClassTable, sb);
        sb.append("  {rollover image: ").append(this.rolloverImage).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.rolloverImageTable, sb);
        sb.append("  {rollover image css class: ").append(this.rolloverCssClass).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.rolloverCssClassTable, sb);
        sb.append("  {image width: ").append(this.imageWidth).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.imageWidthTable, sb);
        sb.append("  {image height: ").append(this.imageHeight).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.imageHeightTable, sb);
        sb.append("  {text: ").append(this.text).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.textTable, sb);
        sb.append("  {alt: ").append(this.alt).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.altTable, sb);
        sb.append("  {alignment: ").append(this.alignment).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.alignmentTable, sb);
        sb.append("  {distance: ").append(this.distance).append("}<br>\n");
        WGUIUtilities.appendHashtable(this.distanceTable, sb);
        return sb.toString();
    }
}
