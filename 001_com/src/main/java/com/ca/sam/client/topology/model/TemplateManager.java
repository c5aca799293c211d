package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.topology.XmlLayoutFormat;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *
 * Topology template manager - built-in "local" templates are handled here, keyed by template handle and by type ID.
 */
public class TemplateManager implements XmlLayoutFormat
{
   // handle offset for the first generic type template handle
   private static final long HANDLE_OFFSET = 0x10;
   // hash of templates, keyed by handle
   private static final Hashtable< Long, TemplateInfo > s_templates = 
      new Hashtable< Long, TemplateInfo >();
   
   // "types hash", with arrays of templates associated with type IDs
   private static final Hashtable < Integer, ArrayList < TemplateInfo > > s_types = 
      new Hashtable < Integer, ArrayList < TemplateInfo > >();

   // "Blank service" template label
   private static final String STR_NEW_SERVICE = TopoResources
            .getStr("new_service_label");

   // "Blank group" template label
   private static final String STR_NEW_CONTAINER = TopoResources
            .getStr("new_group_label");

   /**
    * Base handle for all built-in templates. MH_NEW_CONTAINER and MH_TOP_INTERNAL are derived from
    * its model ID, so it must be declared above them: static fields initialize in textual order.
    */
   private static final CsModelHandle MH_NEW_SERVICE = TemplateManager
            .createTopTemplateHandle();

   /**
    * Container template sits one model ID below the service template.
    */
   private static final CsModelHandle MH_NEW_CONTAINER = 
      TemplateManager.createTemplateHandle(TemplateManager.MH_NEW_SERVICE
            .getModelID()
            - 1L);

   // handle for top-level internal templates - these are placed on handles
   // that count backwards from this one, by type ID, so if type ID is 20, 
   //   the template handle will be MH_TOP_INTERNAL.getModelID() - 20
   private static final CsModelHandle MH_TOP_INTERNAL = 
      TemplateManager.createTemplateHandle(TemplateManager.MH_NEW_SERVICE
         .getModelID()
            - TemplateManager.HANDLE_OFFSET);

   /**
    * replaceFirst treats this as a regular expression. It contains no metacharacters, and the
    * replacement is a decimal handle, so the text is substituted literally.
    */
   private static String T_ROOT_ID_PLACEHOLDER = "xxx_root_id_xxx";

   /**
    * Must stay declared above the T_NEW_* fields. The qualified TemplateManager.T_BEG reference
    * compiles even as a forward reference, but would then read null.
    */
   private static String T_BEG = "" +
         "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
         "<service_layout fv=\"2.5\">\n" + 
         "<graph tp=\"S\" it=\"1\" rootID=\"" + TemplateManager.T_ROOT_ID_PLACEHOLDER + "\" " + 
         "dl" + "=\"1\" " + "lt" + "=\"H\" " + 
         "h" + "=\"0\" >\n" + "  <nodes>\n";

   private static String T_END = "" +
         "  </nodes>\n" + "</graph>\n" + "</service_layout>";

   /**
    * Class ID 5 here must match s_cidService.classID and the type checks in the static block. The
    * node label is inserted into the XML attribute as is.
    */
   private static String T_NEW_SERVICE = 
      TemplateManager.T_BEG.replaceFirst(
         TemplateManager.T_ROOT_ID_PLACEHOLDER, 
            String.valueOf(TemplateManager.MH_NEW_SERVICE.getModelHandle())) + 
            "    <node " + "h" + "=\"" + "0" + "\" " + "id" + "=\"" + 
            TemplateManager.MH_NEW_SERVICE + 
            "\" " + "cl" + "=\"" + 
            5 + "\" " + "tm" + "=\"" + 
            0x01 + "\" " + "tg" + "=\"" + TemplateManager.STR_NEW_SERVICE + 
            "\" " + "x" + "=\"" + "0" + "\" " + 
            "y" + "=\"" + "0" + "\" />\n" + TemplateManager.T_END;

   /**
    * Class ID 20 here must match s_cidContainer.classID and the type checks in the static block.
    */
   private static String T_NEW_CONTAINER = 
      TemplateManager.T_BEG.replaceFirst(
         TemplateManager.T_ROOT_ID_PLACEHOLDER, 
            String.valueOf(TemplateManager.MH_NEW_CONTAINER.getModelHandle())) + 
            "    <node " + "h" + "=\"" + "0" + "\" " + "id" + "=\"" + 
            TemplateManager.MH_NEW_CONTAINER + 
            "\" " + "cl" + "=\"" + 20 + 
            "\" " + "tm" + "=\"" + 0x01 + 
            "\" " + "tg" + "=\"" + TemplateManager.STR_NEW_CONTAINER + 
            "\" " + "x" + "=\"" + "0" + "\" " + 
            "y" + "=\"" + "0" + "\" />\n" + TemplateManager.T_END;

   private static CIDataTemplate s_cidService =
      new CIDataTemplate( false );
   /**
    * Assigned in the static block, before the type loop reads it.
    */
   private static CIDataTemplate s_cidContainer;

   //////////////////////////////////////////////////////////////////////
   // constructor / templates setup
   //////////////////////////////////////////////////////////////////////

   // statically initialize the templates hashtables
   static
   {
      // "Blank service" template ~ "rootID"
      s_cidService.ciID = TemplateManager.MH_NEW_SERVICE.getModelHandle();
      // Must match the cl attribute written into T_NEW_SERVICE.
      s_cidService.classID = 5;
      
      s_cidService.description = "New, blank service template";
      s_cidService.deviceID = "";
      s_cidService.instanceID = "instance_id";
      s_cidService.ipAddress = "";
      s_cidService.name = "Blank service";
      s_cidService.vendorName = "Example Vendor";

      // "Blank group" template 
      s_cidContainer = new CIDataTemplate( false );
      s_cidContainer.ciID = TemplateManager.MH_NEW_CONTAINER.getModelHandle();
      // Must match the cl attribute written into T_NEW_CONTAINER.
      s_cidContainer.classID = 20;
      s_cidContainer.description =
              "New, blank container - sample only";
      s_cidContainer.deviceID = "";
      s_cidContainer.instanceID = "instance_id";
      s_cidContainer.ipAddress = "";
      s_cidContainer.name = "Blank container";
      s_cidContainer.vendorName = "Example Vendor";

      // prepopulate the built-in types dict
      TypeRepository typeRepo = 
         TypeRepository.Context.getDefaultRepository();

      // create an entry for every USM type
      for( final Integer typeID : typeRepo.getClassIDs() )
      {
         final USMType usmType = typeRepo.getType( typeID );
         
         // only consider modeled types
         if( false == usmType.isModeled() )
            continue;

         int iType = typeID.intValue();
         ArrayList< TemplateInfo > templateList =
            new ArrayList< TemplateInfo >();
         
         // all types begin with some workspace template -
         //  for most it is the generic "I am a typed node with no subentities" template,
         //  but service and container types have their own base templates.
         
         // add the base template to the "types" hash
         TemplateManager.s_types.put( new Integer( iType ), templateList );
         
         // The list is already in s_types, so adding to it here updates the hash entry.
         TemplateInfo info;
         
         // add the "base" template for the type
         if( ( 5 == iType ) )
         {
            info = new TemplateInfo( s_cidService, T_NEW_SERVICE );
         }
         else if ( ( 20 == iType ) )
         {
            info = new TemplateInfo( s_cidContainer, T_NEW_CONTAINER );
         }
         else
         {
            // Every other modeled type gets a generated single-node template on a handle counted
            // back from MH_TOP_INTERNAL.
            info = makeGenericTypeTemplate( iType );
         }
            
         
         // Each type starts with exactly one base template, also registered in s_templates under
         // its ciID.
         templateList.add( info );

         // (also, add it to the templates hash)
         TemplateManager.s_templates
            .put( info.getData().ciID, info );
      }
      
      // finally, make sure the user-selectable templates are added to browseable types
      ArrayList< TemplateInfo > templateList =
            new ArrayList< TemplateInfo >();
      // Types 5 and 20 are always registered, even if the repository doesn't list them as modeled.
      // Any list built for them in the loop is replaced by a fresh one, and the s_templates entry
      // for the same ciID is overwritten.
      s_types.put(0x00000005, templateList );

      TemplateInfo info = new TemplateInfo( s_cidService, T_NEW_SERVICE );
      
      templateList.add( info );
      s_templates.put( info.getData().ciID, info );

      templateList =
            new ArrayList< TemplateInfo >();
      s_types.put( 20, templateList );
      info = new TemplateInfo( s_cidContainer, T_NEW_CONTAINER );
      templateList.add( info );
      s_templates.put( info.getData().ciID, info );
   }
   
   /**
    * Tags the handle with the type ID that isTemplateHandle tests for.
    */
   public static final CsModelHandle createTemplateHandle( long lID )
   {
      CsModelHandle mh = new CsModelHandle( lID );
      mh.setMTypeID( 0x28000000 );
      return mh;
   }
   
   public static final CsModelHandle createTopTemplateHandle()
   {
      // Uses the same template type ID as createTemplateHandle.
      CsModelHandle mh = new CsModelHandle( 0L, -1L );
      mh.setMTypeID( 0x28000000 );
      return mh;
   }

   /**
    * True only for handles registered in s_templates; the long is boxed to Long for the lookup.
    */
   public static boolean isBuiltInTemplateHandle( long lTemplateID )
   {
      return TemplateManager.s_templates.containsKey( lTemplateID );
   }
      
   /**
    * Wraps the raw value so the type ID can be read from it.
    */
   public static boolean isTemplateHandle( long lHandle )
   {
      CsModelHandle mh = 
         new CsModelHandle( lHandle );
      return TemplateManager.isTemplateHandle( mh );
   }
   
   // uses the explicit template handle type ID to detect template handles
   public static boolean isTemplateHandle( CsModelHandle mh )
   {
      // Matches any handle carrying the template type ID, whether or not it is registered here.
      return 0x28000000 == mh.getMTypeID();
   }
   
   /**
    * Handle is MH_TOP_INTERNAL's model ID minus the type ID. With the 0x10 offset, type 20 lands
    * 36 below the service handle. For positive type IDs this stays clear of the service and
    * container handles.
    */
   private static TemplateInfo makeGenericTypeTemplate( int iType )
   {
      CsModelHandle mh = 
         TemplateManager.createTemplateHandle(
            TemplateManager.MH_TOP_INTERNAL.getModelID() - iType );
         
      CIDataTemplate cidGeneric =
         new CIDataTemplate( false );
      
      cidGeneric.ciID = mh.getModelHandle();
      cidGeneric.classID = iType;
      
      cidGeneric.description = "Built-in template";
      cidGeneric.deviceID = "";
      cidGeneric.instanceID = "instance_id";
      cidGeneric.ipAddress = "";
      // If no class name is found, string concatenation yields "null template".
      cidGeneric.name = TemplateManager.getTemplateTypeName( iType ) +
         " template";
      cidGeneric.vendorName = "Example Vendor";
      
      // Same single-node layout shape as the blank service and container templates, with the root
      // ID and node ID both set from the new handle.
      String strTempl = 
         TemplateManager.T_BEG.replaceFirst(
            TemplateManager.T_ROOT_ID_PLACEHOLDER, 
               String.valueOf( mh.getModelHandle() ) ) + 
               "    <node " + "h" + "=\"" + "0" + "\" " + "id" + "=\"" + 
                  mh.toString() + "\" " + 
               "cl" + "=\"" + cidGeneric.classID + "\" " + "tm" + "=\"" + 0x01 + 
                  "\" " + "tg" + "=\"" + cidGeneric.name + 
                  "\" " + "x" + "=\"" + "0" + "\" " + 
                  "y" + "=\"" + "0" + "\" />\n" + TemplateManager.T_END;
      
      // all built-in templates have an XML "layout body"
      return new TemplateInfo( cidGeneric, strTempl );
   }
   
   //////////////////////////////////////////////////////////////////////
   // specific template getters
   //////////////////////////////////////////////////////////////////////

   /**
    * Return the "default" template handle (MH) for topology service creation.
    * 
    * @return The template handle
    */
   public static CsModelHandle getDefaultNewServiceMH()
   {
      return TemplateManager.MH_NEW_SERVICE;
   }
   
   //////////////////////////////////////////////////////////////////////
   // generic getters
   //////////////////////////////////////////////////////////////////////
   
   /**
    * Return the template layout XML associated with a template handle ID.
    * 
    * @param lTemplateID The handle
    * 
    * @return The template layout (possibly empty string)
    */
   public static String getTemplateXML( Long lTemplateID )
   {
      // The ID must be registered. An unknown ID yields no entry, and get then throws
      // NullPointerException, as does a null key on Hashtable.
      String strTemplate = 
         TemplateManager.s_templates.get( lTemplateID ).getLayout();
      
      // don't return null
      if( null == strTemplate )
         strTemplate = "";
      
      return strTemplate;
   }

   /**
    * Return the array of type IDs currently known to the template manager.
    * 
    * @return The template types IDs
    */
   public static int[] getTemplateTypes()
   {
      // Order follows Hashtable key iteration and is not sorted.
      int iTypeIndex = 0;
      int[] types = 
         new int[TemplateManager.s_types.size()];
      for( Integer type : TemplateManager.s_types.keySet() )
      {
         types[iTypeIndex++] = type;
      }
      return types;
   }

   /**
    * Retrieve all template data objects for a requested type.
    * 
    * @param iType The type ID
    * 
    * @return Array of CIDataTemplates with the relevant data
    */
   public static CIDataTemplate[] getTemplatesOfType( int iType )
   {
      // Unknown types yield an empty array, never null.
      ArrayList< TemplateInfo > arrTemplInfo = 
         TemplateManager.s_types.get( iType );
      
      // ensure non-null
      CIDataTemplate[] templates = 
         new CIDataTemplate[(null == arrTemplInfo) ? 0 : arrTemplInfo
            .size()];
      
      int i = 0;
      if( null != arrTemplInfo )
      {
         for( TemplateInfo info : arrTemplInfo )
         {
            templates[i++] = info.getData();
         }
      }
      return templates;
   }

   /**
    * Retrieve the type name associated with a template.
    * 
    * @param iType The type ID
    * 
    * @return The type class name
    */
   public static String getTemplateTypeName( int iType )
   {
      String strTypeName = null;

      strTypeName = CIClassLookup.getClassName( 0L, iType );

      return strTypeName;
   }

   /**
    * Static-only class; not instantiable.
    */
   private TemplateManager()
   {
   }
}
