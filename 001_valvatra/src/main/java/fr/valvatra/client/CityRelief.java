/*
 * Builds an overhead city map: it samples the surface of the city's rectangle from chunks the
 * client has already loaded, passes that grid and the parcel list to a CityMapRaster, and uploads
 * the pixels as a dynamic texture that draw blits into a GUI box. View changes such as rotation,
 * zoom and pan only mark the map dirty, and the actual resampling runs lazily inside draw. Call
 * close to release the texture.
 */
package fr.valvatra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import fr.valvatra.ParcelShape;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CityRelief implements AutoCloseable {
    private final JsonObject data;
    private final Identifier textureId = Identifier.fromNamespaceAndPath("valvatra", "city_map_" + UUID.randomUUID().toString().replace("-", ""));
    private CityMapRaster raster;
    /**
     * dirty starts true, so the first draw always rebuilds. registered records whether textureId
     * is currently held by the texture manager.
     */
    private boolean dirty = true, registered;
    private int rotation; private double zoom = 1, panX, panY;
    private long refreshed; private int loaded, samples;

    public CityRelief(JsonObject data){this.data = data;}

    public void copyView(CityRelief old){rotation=old.rotation; zoom=old.zoom; panX=old.panX; panY=old.panY; dirty=true;}

    /**
     * Each step multiplies by 1.18, so from zoom 1, d=1 gives 1.18 and d=-1 gives about 0.847. The
     * result is clamped to 0.45..6.
     */
    public void zoom(double d){zoom=Math.clamp(zoom*Math.pow(1.18,d),.45,6); dirty=true;}
    public void pan(double x,double y){panX=Math.clamp(panX+x,-1800,1800); panY=Math.clamp(panY+y,-1800,1800); dirty=true;}
    public void rotate(){rotation=(rotation+1)%4; dirty=true;}
    public void reset(){zoom=1; panX=0; panY=0; dirty=true;}
    public long pick(int x,int y){return raster==null?0:raster.pick(x,y);}

    private void rebuild(int width, int height) {
        Minecraft mc = Minecraft.getInstance();
        int minX=data.get("minX").getAsInt(), minZ=data.get("minZ").getAsInt();
        int w=data.get("maxX").getAsInt()-minX+1, h=data.get("maxZ").getAsInt()-minZ+1;
        // The grid is square with side n, capped at 768. An area 1000 by 500 blocks gives n=768
        // and 589,824 samples, with a step of w/n along X and h/n along Z.
        int n=Math.min(768,Math.max(w,h)); samples=n*n;
        int[] heights=new int[n*n], colors=new int[n*n]; boolean[] mask=new boolean[n*n]; loaded=0;
        if(mc.level!=null && data.get("sameWorld").getAsBoolean()) for(int rz=0; rz<n; rz++) for(int rx=0; rx<n; rx++){
            int wx=minX+(int)((rx+.5)*w/n), wz=minZ+(int)((rz+.5)*h/n), index=rz*n+rx;
            // With false, chunks that are not already present come back null, and their cells stay
            // out of the mask.
            LevelChunk chunk=mc.level.getChunkSource().getChunk(wx>>4,wz>>4,ChunkStatus.FULL,false); if(chunk==null) continue;
            int y=chunk.getHeight(Heightmap.Types.WORLD_SURFACE,wx&15,wz&15); BlockPos pos=new BlockPos(wx,y,wz); BlockState state=chunk.getBlockState(pos); if(state.isAir()) continue;
            int color=state.getMapColor(mc.level,pos).col;
            // Grass, foliage and water take the biome-tinted colour. Cherry and pale oak leaves
            // keep their map colour.
            if(state.is(Blocks.GRASS_BLOCK)||state.is(Blocks.SHORT_GRASS)||state.is(Blocks.TALL_GRASS)) color=BiomeColors.getAverageGrassColor(mc.level,pos);
            else if(state.is(BlockTags.LEAVES)&&!state.is(Blocks.CHERRY_LEAVES)&&!state.is(Blocks.PALE_OAK_LEAVES)) color=BiomeColors.getAverageFoliageColor(mc.level,pos);
            else if(state.is(Blocks.WATER)) color=BiomeColors.getAverageWaterColor(mc.level,pos);
            heights[index]=y; colors[index]=0xff000000|color; mask[index]=true; loaded++;
        }
        ArrayList<ReliefRaster.Parcel> out=new ArrayList<>();
        for(JsonElement element:data.getAsJsonArray("parcels")){JsonArray a=element.getAsJsonArray();
            // Elements 0 and 2 are passed before 1 and 3. Element 5, when present, is a long that
            // defaults to 0. Element 4 is compared with AVAILABLE, and element 6 is an optional
            // shape string that may be JSON null.
            out.add(new ReliefRaster.Parcel(a.size()>5?a.get(5).getAsLong():0,a.get(0).getAsInt(),a.get(2).getAsInt(),a.get(1).getAsInt(),a.get(3).getAsInt(),a.get(4).getAsString().equals("AVAILABLE"),a.size()>6&&!a.get(6).isJsonNull()?ParcelShape.decode(a.get(6).getAsString()):null));}
        raster=new CityMapRaster(width,height,n,minX,minZ,w,h,heights,colors,mask,out,rotation,zoom,panX,panY);
        // The cross is painted into the raster pixels, so it stays in this texture until the next
        // rebuild. It is drawn only while the player stands inside the city rectangle.
        if(mc.player!=null&&data.get("sameWorld").getAsBoolean()){double px=mc.player.getX(), pz=mc.player.getZ();
            if(px>=minX&&px<minX+w&&pz>=minZ&&pz<minZ+h){double[] p=raster.project(px,pz,mc.player.getY()); int x=(int)p[0],y=(int)p[1];
                for(int d=-3;d<=3;d++){pixel(x+d,y,0xffffffff); pixel(x,y+d,0xffffffff);} }
        }
        NativeImage image=new NativeImage(width,height,false);
        for(int y=0;y<height;y++) for(int x=0;x<width;x++) image.setPixel(x,y,raster.pixels[y*width+x]);
        mc.getTextureManager().register(textureId,new DynamicTexture(()->"ValvaTra city overhead map",image)); registered=true; dirty=false; refreshed=System.currentTimeMillis();
    }

    private void pixel(int x,int y,int c){if(x>=0&&y>=0&&x<raster.width&&y<raster.height)raster.pixels[y*raster.width+x]=c;}

    public void draw(GuiGraphicsExtractor g,int x,int y,int w,int h){
        // Rebuilds on first use, after a view change, when the box size differs from the raster,
        // or once the texture is over 3000 ms old, so newly loaded chunks and player movement
        // appear.
        if(dirty||raster==null||raster.width!=w||raster.height!=h||System.currentTimeMillis()-refreshed>3000)rebuild(w,h);
        g.blit(textureId,x,y,x+w,y+h,0f,1f,0f,1f);
        PixelSkin.trim(g::fill,x,y,w,h);
        String[] marks={"N","O","S","E"}; g.text(Minecraft.getInstance().font,marks[rotation],x+w/2-3,y+5,0xffffffff,true);
    }

    public String status(){return "Cyan : libre · Orange : occupée · Zoom "+Math.round(zoom*100)+" %";}
    /**
     * Clearing raster and setting dirty means a later draw rebuilds and registers the texture
     * again.
     */
    @Override public void close(){if(registered)Minecraft.getInstance().getTextureManager().release(textureId); registered=false; raster=null; dirty=true;}
}
