/*
 * Loads and caches resource holders per base name and locale. It asks registered providers in
 * order and links the results into a fallback chain from full locale to language to root. A shared
 * global instance reads property resources through the pool's current class loader, and
 * class-based lookups also chain the holders of superclasses. Holder lookups and the cache run
 * under the pool's own monitor.
 */
package com.utils.i18n;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.annotation.concurrent.GuardedBy;

public final class ResourcePool {
   private static final ResourcePool GLOBAL_INSTANCE = createDefaultInstance();
   private ClassLoader resourceLoader = ClassLoader.getSystemClassLoader();
   private final ClassLoaderProvider resourceLoaderProvider;
   @GuardedBy("this")
   private final Map<ResourceLocale, ResourceHolder> holders;
   private final Vector<ResourceProvider> resprovs;

   private static ResourcePool createDefaultInstance() {
      ResourcePool pool = new ResourcePool();
      pool.registerResourceProvider(new Utf8PropertyResourceProvider(pool.resourceLoaderProvider));
      return pool;
   }

   public static ResourcePool getInstance() {
      return GLOBAL_INSTANCE;
   }

   public ResourcePool() {
      // Reads the field at call time, so a later setResourceLoader changes where the default
      // provider loads from.
      this.resourceLoaderProvider = () -> this.resourceLoader;
      this.holders = Maps.newHashMap();
      this.resprovs = new Vector<>();
   }

   public ClassLoader getResourceLoader() {
      return this.resourceLoader;
   }

   public void setResourceLoader(ClassLoader resourceLoader) {
      this.resourceLoader = resourceLoader;
   }

   public void registerResourceProvider(ResourceProvider resprov) {
      this.resprovs.add(resprov);
   }

   public static ResourceHolder getResource(String baseName) {
      return getInstance().getResourceImpl(baseName);
   }

   public ResourceHolder getResourceImpl(String baseName) {
      return this.getResource(this.resprovs, baseName, Locale.getDefault());
   }

   public ResourceHolder getResource(String baseName, Locale locale) {
      return this.getResource(this.resprovs, baseName, locale);
   }

   public static ResourceHolder getResourceWithLocale(String baseName, Locale locale) {
      return getInstance().getResourceImpl(baseName, locale);
   }

   public ResourceHolder getResourceImpl(String baseName, Locale locale) {
      return this.getResource(this.resprovs, baseName, locale);
   }

   /**
    * The provider for the class's loader comes first, so its resources win over those of the
    * registered providers.
    */
   public ResourceHolder getResource(String baseName, Class<?> c) {
      List<ResourceProvider> localResprovs = new ArrayList<>();
      localResprovs.add(new Utf8PropertyResourceProvider(c::getClassLoader));
      localResprovs.addAll(this.resprovs);
      return this.getResource(localResprovs, baseName, Locale.getDefault());
   }

   /**
    * Builds the holder for the class name. Then, for each superclass up to Object whose holder has
    * entries of its own, it appends that holder at the end of the parent chain.
    */
   public ResourceHolder getResource(Class<?> c) {
      synchronized(this) {
         ResourceHolder ret = this.getResource(c.getName(), c.getClassLoader());
         if (ret == null) {
            throw new IllegalArgumentException();
         }

         for(c = c.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
            ResourceHolder superclassHolder = this.getResource(c.getName(), c.getClassLoader());
            if (superclassHolder.iterator().hasNext()) {
               ResourceHolder lastParent = ret;

               while(true) {
                  if (lastParent.getParent() != null) {
                     // superclass resources already linked into the chain
                     if (lastParent.getParent() == superclassHolder) {
                        return ret;
                     }

                     lastParent = lastParent.getParent();
                     continue;
                  }

                  lastParent.setParent(superclassHolder);
                  break;
               }
            }
         }

         return ret;
      }
   }

   /**
    * With a null loader no provider is asked, so only holders already cached can be found;
    * otherwise a fresh empty holder results.
    */
   public ResourceHolder getResource(String baseName, ClassLoader cl) {
      Vector<ResourceProvider> rp = new Vector<>();
      if (cl != null) {
         rp.add(new Utf8PropertyResourceProvider(() -> cl));
      }

      return this.getResource(rp, baseName, Locale.getDefault());
   }

   /**
    * Returns the cached holder or the first non-null provider result, caching that result. A miss
    * is not cached, so the providers are asked again next time.
    */
   @GuardedBy("this")
   private ResourceHolder getResourceInLocale(List<ResourceProvider> resp, String baseName, Locale locale) {
      ResourceLocale rl = new ResourceLocale(baseName, locale);
      ResourceHolder rh = this.holders.get(rl);
      if (rh != null) {
         return rh;
      } else {
         ResourceHolder holder = null;

         for (ResourceProvider rp : resp) {
            holder = rp.getResource(rl);
            if (holder != null) {
               this.holders.put(rl, holder);
               break;
            }
         }

         return holder;
      }
   }

   /**
    * Example: for de_AT it fetches the root, "de" and "de_AT" holders and links de_AT to de to
    * root. For a locale with no country, the third key equals the second, yields the same holder
    * and is skipped. Parents are reset on every call, which changes the cached, shared holders.
    */
   public ResourceHolder getResource(List<ResourceProvider> resp, String baseName, Locale locale) {
      synchronized(this) {
         ResourceHolder rh_root = this.getResourceInLocale(resp, baseName, new Locale("", ""));
         ResourceHolder result = rh_root;
         ResourceHolder rh_spec1 = this.getResourceInLocale(resp, baseName, new Locale(locale.getLanguage(), ""));
         if (rh_spec1 != null && rh_spec1 != rh_root) {
            rh_spec1.setParent(rh_root);
            result = rh_spec1;
         }

         ResourceHolder rh_spec2 = this.getResourceInLocale(resp, baseName, locale);
         if (rh_spec2 != null && rh_spec2 != rh_spec1) {
            rh_spec2.setParent(result);
            result = rh_spec2;
         }

         // When no level is found, a new empty holder is returned and not cached.
         return result != null ? result : new MapResourceHolder("empty", new HashMap<>());
      }
   }

   /**
    * A holder placed here is found before any provider is asked for that base name and locale.
    */
   public void addResourceHolder(ResourceLocale rl, ResourceHolder holder) {
      synchronized(this) {
         this.holders.put(rl, holder);
      }
   }
}
