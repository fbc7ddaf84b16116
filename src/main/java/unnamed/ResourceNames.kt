/*
 * Turns an Android resource ID into a readable name of the form @pkg:type/entry. It gives #hex
 * when there is no Resources object, or through the fallback method when lookup throws
 * NotFoundException.
 */
package unnamed

import android.content.res.Resources

object ResourceNames {

   @JvmStatic
   fun getResourceName(r: Resources?, resourceId: Int): String {
      if (r == null) {
         return formatIdHex(resourceId)
      }
      val resourcePackageName: String
      val pkgOperator: String
      // Top byte 0x7f marks the app's own package, whose name is left out: 0x7f0a0012 yields
      // @type/entry.
      if (getPackageId(resourceId) != 0x7f) {
         resourcePackageName = r.getResourcePackageName(resourceId)
         pkgOperator = ":"
      } else {
         resourcePackageName = ""
         pkgOperator = ""
      }
      val resourceTypeName = r.getResourceTypeName(resourceId)
      val resourceEntryName = r.getResourceEntryName(resourceId)
      // The capacity counts both fixed characters, the leading @ and the slash.
      return StringBuilder(resourcePackageName.length + 1 + pkgOperator.length +
              resourceTypeName.length + 1 + resourceEntryName.length)
              .append("@")
              .append(resourcePackageName)
              .append(pkgOperator)
              .append(resourceTypeName)
              .append("/")
              .append(resourceEntryName)
              .toString()
   }

   @JvmStatic
   fun getResourceNameOrFallback(r: Resources?, resourceId: Int): String {
      return try {
         getResourceName(r, resourceId)
      } catch (e: Resources.NotFoundException) {
         formatIdHex(resourceId)
      }
   }

   fun formatIdHex(resourceId: Int): String {
      return "#" + Integer.toHexString(resourceId)
   }

   fun getPackageId(resourceId: Int): Int {
      // ushr shifts in zeros, so IDs with the top bit set still give a value in 0..255.
      return 0xff and (resourceId.ushr(24))
   }
}
