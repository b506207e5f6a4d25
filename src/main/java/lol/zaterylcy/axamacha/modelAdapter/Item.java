package lol.zaterylcy.axamacha.modelAdapter;

//одна карточка из hng_list
public class Item {
    //индекс карточки в hng_list
    private int poRoad;
    //звезда: 1 или 0
    private int hasSRoad;
    private String manName;
    private String descriptionRoad;
    private String imageNameRoad;
    private String fileNameRoad;

    public void setPoRoad(int poRoad) {
        this.poRoad = poRoad;
    }

    public int getHasSRoad() {
        return hasSRoad;
    }

    public void setHasSRoad(int hasSRoad) {
        this.hasSRoad = hasSRoad;
    }

    public String getManName() {
        return manName;
    }

    public void setManName(String manName) {
        this.manName = manName;
    }

    public void setDescriptionRoad(String descriptionRoad) {
        this.descriptionRoad = descriptionRoad;
    }

    public String getImageNameRoad() {
        return imageNameRoad;
    }

    public void setImageNameRoad(String imageNameRoad) {
        this.imageNameRoad = imageNameRoad;
    }

    public void setFileNameRoad(String fileNameRoad) {
        this.fileNameRoad = fileNameRoad;
    }
}
