/*
 * Supplies map tiles for the map SDK's TileProvider. It reads each tile first from a greenDAO
 * table and, on a miss, downloads it, stores it and returns it. getTile builds a row key from x, y
 * and zoom and tries tileDao.load. On a miss it falls back to buildTileUrl and readBytes, which
 * drains the stream through copyStream into memory. Each instance takes its DAO from the
 * CacheManager singleton's session.
 */
package com.pelnolio.views;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;
import com.pelnolio.beans.TileBean;
import com.pelnolio.greendao.gen.TileBeanDao;
import com.pelnolio.utils.AppConfig;
import com.pelnolio.utils.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 统一处理tile的获取缓存、本地获取
 * 
 *
 */
public class CachedTileProvider implements TileProvider {

    private final int tileWidth;
    private final int tileHeight;
    public final TileBeanDao tileDao;

    /**
     * Width and height are only passed to Tile.obtain and returned by getTileWidth/getTileHeight;
     * they are never checked against the downloaded image.
     */
    public CachedTileProvider(int width, int height) {
    	this.tileWidth = width;
        this.tileHeight = height;
        tileDao = CacheManager.getInstance().getDaoSession().getTileBeanDao();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 and reports the byte count, which readBytes
     * ignores.
     */
    private long copyStream(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        copyStream(inputStream, byteBuffer);
        return byteBuffer.toByteArray();
    }

    /**
     * 构建瓦片url.
     * @return URL 生成的瓦片URL.
     */
    public  URL buildTileUrl(int x, int y, int zoom) {
        URL url = null;
    	try {
              url = new URL(String.format("https://mt3.google.cn/vt/lyrs=y@729&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&scale=1.5", x, y, zoom));
          } catch (MalformedURLException e) {
              e.printStackTrace();
          }
        return url;
    }	
    
    /**
     * A cached row gives its stored bytes and a null URL gives NO_TILE. No network gives null, and
     * so does a failed download, which caches nothing.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
    	Tile coverTile = null;
    	// The key joins x, y and zoom with "a", so x=3, y=5, zoom=7 becomes "3a5a7"; the separator
    	// keeps x=1,y=23 apart from x=12,y=3.
    	String id =new StringBuffer().append(x).append("a").append(y).append("a").append(zoom).toString();
    	TileBean bean = tileDao.load(id);
    	if(bean !=null){
    		coverTile = Tile.obtain(tileWidth, tileHeight, bean.tile);
    		
    	}else {
    		URL url = buildTileUrl(x, y, zoom);
            if (url == null) {
            	coverTile = NO_TILE;
            } else if(!AppConfig.networkAvailable){
                coverTile = null;
            } else {
    		try (InputStream inputStream = url.openStream()) {
               byte[] toBeCached  = readBytes(inputStream);
               TileBean beanCache = new TileBean(id, 1, toBeCached);
               tileDao.insertOrReplace(beanCache);//相同id 会覆盖  ，高效 。 插入数据时检查数据库中是否存在数据，如果有则删除
    		   coverTile = Tile.obtain(tileWidth, tileHeight, toBeCached);
			} catch (IOException e) {
				e.printStackTrace();
			}
            }
    	}
		return coverTile;
    }

	@Override
	public int getTileHeight() {
		return tileHeight;
	}

	@Override
	public int getTileWidth() {
		return tileWidth;
	}

}
