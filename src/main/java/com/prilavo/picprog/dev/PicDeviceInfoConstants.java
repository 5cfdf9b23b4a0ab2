/*
 * String constants for the element (ELE_) and attribute (ATR_) names in a PIC device XML file,
 * grouped by the element they belong to. PicDeviceInfo implements this interface, so these names
 * are in scope there. The memory names match the children of /device/memory that it looks up, and
 * ATR_MEMORY_MIN and ATR_MEMORY_MAX match the attributes its getMemsecRange reads.
 */
package com.prilavo.picprog.dev;

/**
 * This contains constants for PIC devices.
 *
 */
public interface PicDeviceInfoConstants  {

	public final static String ELE_VOLTAGES = "voltages";

   	public final static String ELE_MEMORY = "memory";

   public final static String ELE_BANKS = "banks";
   /**
    * Same value as ELE_MEMORY_CONFIG, so the parent element decides which is meant:
    * getConfigElement reads the config child of the root element, not the one under memory.
    */
   public final static String ELE_CONFIG = "config";

   public final static String ELE_VOLTAGES_VPP = "vpp";
   public final static String ELE_VOLTAGES_VDD = "vdd";

   /**
    * Attributes of the vpp and vdd elements.
    */
   public final static String ATR_VOLTAGES_MIN       = "min";
   public final static String ATR_VOLTAGES_MAX       = "max";
   public final static String ATR_VOLTAGES_DEF       = "default";
   public final static String ATR_VOLTAGES_DEFMIN    = "defmin";
   public final static String ATR_VOLTAGES_DEFMAX    = "defmax";
   public final static String ATR_VOLTAGES_NOMINAL   = "nominal";

   public final static String ELE_MEMORY_PROGRAM    = "program";
   public final static String ELE_MEMORY_CONFIG    = "config";
   public final static String ELE_MEMORY_TEST      = "test";
   public final static String ELE_MEMORY_EEPROM    = "eeprom";
   public final static String ELE_MEMORY_USERID    = "userid";
   public final static String ELE_MEMORY_DEVID     = "devid";
   public final static String ELE_MEMORY_BKBGVECT  = "bkgvect";

   /**
    * getMemsecRange parses these with Integer.decode, so a value such as 0x1FFF is read as hex.
    */
   public final static String ATR_MEMORY_MIN       = "min";
   public final static String ATR_MEMORY_MAX       = "max";
   public final static String ATR_MEMORY_IDMASK    = "idmask";
   public final static String ATR_MEMORY_ID        = "id";

   public final static String ELE_CONFIG_BITS      = "bits";
   public final static String ELE_CONFIG_FIELD     = "field";
   public final static String ELE_CONFIG_SETTING   = "settings";
   public final static String ELE_CONFIG_CHECKSUM  = "checksum";


   public final static String ATR_CONFIG_KEY           = "key";
   public final static String ATR_CONFIG_ADDR          = "addr";
   public final static String ATR_CONFIG_UNUSED        = "unused";
   public final static String ATR_CONFIG_MASK          = "mask";
   public final static String ATR_CONFIG_DESC          = "desc";
   public final static String ATR_CONFIG_REQ           = "req";
   public final static String ATR_CONFIG_VALUE         = "value";
   public final static String ATR_CONFIG_TYPE          = "type";
   public final static String ATR_CONFIG_PROTREGION    = "protregion";

}
