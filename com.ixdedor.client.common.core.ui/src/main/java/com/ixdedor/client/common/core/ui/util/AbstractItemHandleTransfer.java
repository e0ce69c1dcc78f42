/*
 * Carries item handles through SWT drag and drop as bytes. javaToNative serializes the given
 * object to a string with the default registered serializer and passes its bytes to the byte-array
 * transfer. nativeToJava reverses this: it reads a serialized list of strings and turns each one
 * into an item handle by its full location. Both directions share one serializer and one IOData
 * built with the catalog base URL. Serialization or lookup errors are printed; reading then
 * returns null, and writing passes nothing on.
 */
package com.ixdedor.client.common.core.ui.util;

import com.ixdedor.client.common.core.CommonURLProvider;
import com.ixdedor.common.core.IItemHandle;
import com.ixdedor.common.core.data.support.StatusException;
import com.ixdedor.common.core.utils.Utils;
import com.ixdedor.common.io.core.DeserializeException;
import com.ixdedor.common.io.core.IOData;
import com.ixdedor.common.io.core.ItemSerializerDeserializer;
import com.ixdedor.common.io.core.ItemSerializerDeserializerRegistry;
import com.ixdedor.common.io.core.SerializeException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public abstract class AbstractItemHandleTransfer extends ByteArrayTransfer {

	ItemSerializerDeserializer serializerDeserializer = ItemSerializerDeserializerRegistry.INSTANCE.getDefault(); 
	IOData data = new IOData(null,null, CommonURLProvider.URL_CATALOG_BASE);
	
	@Override
	protected Object nativeToJava(TransferData transferData) {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        // Decoded with the platform default charset, the same one getBytes() uses in javaToNative,
        // so both ends agree only within one platform encoding.
        String serialize = new String(bytes);
        try {
        	// Handles keep the list order, so two location strings give a two-element handle list;
        	// one unresolvable location fails the whole read.
        	List<String> handleStrings = serializerDeserializer.deserializeList(data, String.class, serialize);
        	List<IItemHandle> handles = new ArrayList<IItemHandle>();
        	for(String s: handleStrings){
        		handles.add(Utils.getItemHandleFromFullLocation(s));
        	}
        	return handles;
        } catch (DeserializeException e) {
			e.printStackTrace();
		} catch (StatusException e) {
			e.printStackTrace();
		}
        return null;
    }

	@Override
    protected void javaToNative(Object object, TransferData transferData) {
		try {
			String string  = serializerDeserializer.serializeToString(data, object);
			super.javaToNative(string.getBytes(), transferData);
		} catch (SerializeException e) {
			e.printStackTrace();
		}
    }

}
