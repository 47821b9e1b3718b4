package com.quasalin.tvcalendar.library.classes;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MemoryCache {
    /**
     * Bitmaps are held weakly, so the garbage collector may reclaim them and get can return null
     * for a key that is still present.
     */
    private Map<String, WeakReference<Bitmap>> cache=Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>());
    
    public Bitmap get(String id){
        if(!cache.containsKey(id))
            return null;
        WeakReference<Bitmap> ref=cache.get(id);
        return ref.get();
    }
    
    public void put(String id, Bitmap bitmap){
    	// The first bitmap stored under an id stays while it is alive. Once it has been collected,
    	// a later put for that id stores the new one.
    	if(!cache.containsKey(id) || cache.get(id).get() == null){
    		cache.put(id, new WeakReference<Bitmap>(bitmap));
    	}
    }

    /**
     * Recycles every bitmap still reachable before emptying the map.
     */
    public void clear() {
    	Iterator<Map.Entry<String, WeakReference<Bitmap>>> itr= cache.entrySet().iterator();
    	while(itr.hasNext()){
    		 Map.Entry<String, WeakReference<Bitmap>> e = itr.next();
    		 if(cache.get(e.getKey()).get()!=null)cache.get(e.getKey()).get().recycle();
    	}
        cache.clear();
    }
	public void clearWithoutRecycling() {
		cache.clear();
	}
}
