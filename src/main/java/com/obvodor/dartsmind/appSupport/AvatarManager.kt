/*
 * Stores user avatars as 208x208 JPEG files in an AvatarCache folder under the cache directory,
 * with an LRU memory cache of decoded bitmaps on top. init must run before avatar, saveAvatar or
 * the cleanup calls, because it sets the folder. It also deletes files older than 14 days and
 * fills savedAvatarIds from disk. A zero-byte file marks a user with no avatar, and emptyAvatarIds
 * remembers it so later lookups return null without touching disk. cleanupIfTooManyAvatars trims
 * the oldest files of users not in use once more than 5000 ids are known.
 */
package com.obvodor.dartsmind.appSupport

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.scale
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import java.io.File
import java.io.FilenameFilter

object AvatarManager {
    /**
     * Ids with a file on disk, empty files included; its size is the 5000 threshold
     * cleanupIfTooManyAvatars checks.
     */
    val savedAvatarIds = mutableSetOf<String>()
    /**
     * Users whose file is zero bytes; avatar returns null for them before it tries the cache or
     * disk.
     */
    private val emptyAvatarIds = mutableSetOf<String>()
    private lateinit var imageDirectory: File
    /**
     * With the default sizeOf each entry counts as 1, so at most 200 bitmaps are held.
     */
    private val memoryCache = LruCache<String, Bitmap>(200)

    private const val expirationDays = 14
    private fun isRemoveExpiredCandidate(file: File, name: String) = name.endsWith(".jpg")
    private fun isCleanupCandidate(file: File, name: String) = name.endsWith(".jpg")
    private fun isAvatarImageFile(file: File, name: String) = name.endsWith(".jpg")

    val defaultAvatar: Drawable? by lazy {
        getDefaultAvatarDrawable()
    }

    private fun getDefaultAvatarDrawable(): Drawable? {
        return ResourcesCompat.getDrawable(MyApp.appContext.resources, R.drawable.ic_default_avatar_light, MyApp.appContext.theme)
    }

    private fun getAllAvatarIds(): Set<String> {
        return imageDirectory.listFiles(
            FilenameFilter { dir: File, name: String -> isAvatarImageFile(dir, name) }
        )?.map { it.nameWithoutExtension }?.toSet() ?: emptySet()
    }

    private fun removeExpiredAvatars() {
        val currentTime = System.currentTimeMillis()

        // 14 * 24 * 60 * 60 * 1000 = 1,209,600,000 milliseconds.
        val expirationTime = expirationDays * 24 * 60 * 60 * 1000L

        val files = imageDirectory.listFiles(FilenameFilter { dir: File, name: String -> isRemoveExpiredCandidate(dir, name) })
        // Age comes from lastModified, which is refreshed each time saveAvatar rewrites a user's
        // file.
        files?.forEach { file ->
            if (currentTime - file.lastModified() > expirationTime) {
                file.delete()
                println("已删除过期头像文件: ${file.name}")
            }
        }
    }

    fun avatar(userId: String): Bitmap? {
        if (emptyAvatarIds.contains(userId)) return null

        memoryCache.get(userId)?.let { return it }

        val imageFile = File(imageDirectory, "$userId.jpg")
        // A missing file is not recorded anywhere, so each later call checks the disk again.
        if (!imageFile.exists()) return null

        if (imageFile.length() == 0L) {
            zlPrint("用户头像为空：$userId")
            emptyAvatarIds.add(userId)
            return null
        }

        val options = BitmapFactory.Options()
        val bitmap = BitmapFactory.decodeFile(imageFile.path, options)

        // A failed decode caches nothing, so the file is read again on the next call.
        if (bitmap != null) {
            memoryCache.put(userId, bitmap)
        }
        return bitmap
    }

    fun cleanupIfTooManyAvatars() {
        // The check uses the size of savedAvatarIds, not a count of the folder.
        if (savedAvatarIds.size <= 5000) return

        val allFiles = imageDirectory.listFiles(
            FilenameFilter { dir: File, name: String -> isCleanupCandidate(dir, name) }
        ) ?: return

        // Oldest first, so the files written longest ago are deleted before newer ones.
        val sortedFiles = allFiles.sortedBy { it.lastModified() } // 按时间正序

        // Files of the listed players and of the logged-in user are never deleted here.
        val usedIds = AppVars.playerInfoArray.value?.map { it.id }?.toMutableList() ?: mutableListOf()
        LCUser.currentUser()?.objectId?.let { usedIds.add(it) }

        var deleteCount = 0
        for (file in sortedFiles) {
            val objectId = file.nameWithoutExtension
            if (objectId !in usedIds) {
                if (file.delete()) {
                    deleteCount++
                }
                // Stops after 2000 successful deletions, so 6000 unused files leave at least 4000.
                if (deleteCount >= 2000) break
            }
        }

        // Both sets are rebuilt from what is left on disk, and empty markers for deleted files are
        // dropped.
        savedAvatarIds.clear()
        savedAvatarIds.addAll(getAllAvatarIds())
        emptyAvatarIds.retainAll(savedAvatarIds)

        println("成功清理过多的头像文件")
    }

    fun clearMemoryCache() {
        println("收到内存警告，清理内存缓存")
        memoryCache.evictAll()
    }

    fun deleteOldAvatarImages() {
        val filesDir = MyApp.appContext.filesDir
        val files = filesDir.listFiles()

        files?.forEach { file ->
            if (file.name.contains("userAvatar|")) {
                if (file.delete()) {
                    println("已删除头像文件: ${file.name}")
                }
            }
        }
    }

    fun init() {
        // The guard makes repeat calls do nothing.
        if (!this::imageDirectory.isInitialized) {
            imageDirectory = File(MyApp.appContext.cacheDir, "AvatarCache")

            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs()
            }

            // Expired files are removed before ids are read, so they are not counted.
            removeExpiredAvatars()
            savedAvatarIds.addAll(getAllAvatarIds())
            println("savedAvatarIds amount: ${savedAvatarIds.size}")
        }
    }

    fun saveAvatar(data: ByteArray, userId: String) {
        val imageFile = File(imageDirectory, "$userId.jpg")

        try {
            // Empty data writes a zero-byte file, which marks the user as having no avatar.
            if (data.isEmpty()) {
                imageFile.writeBytes(data)
                memoryCache.remove(userId)
                savedAvatarIds.add(userId)
                emptyAvatarIds.add(userId)
                return
            }

            // Data that cannot be decoded returns here and leaves any old file and both sets
            // unchanged.
            val originalBitmap = BitmapFactory.decodeByteArray(data, 0, data.size, BitmapFactory.Options()) ?: return

            // A fixed 208x208 size, so the aspect ratio is not kept.
            val resizedBitmap = originalBitmap.scale(208, 208)

            val written = try {
                imageFile.outputStream().use { fos ->
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
            } catch (_: Exception) {
                false
            }
            if (!written) {
                // No complete file on disk, so nothing is kept for this user.
                imageFile.delete()
                memoryCache.remove(userId)
                savedAvatarIds.remove(userId)
                emptyAvatarIds.remove(userId)
                return
            }

            memoryCache.put(userId, resizedBitmap)

            // scale can return the same bitmap when it is already 208x208, and recycling it would
            // break the cached copy.
            if (originalBitmap != resizedBitmap) {
                originalBitmap.recycle()
            }
            savedAvatarIds.add(userId)
            emptyAvatarIds.remove(userId)
        } catch (_: Exception) {
        }
    }
}
