/*
 * Holds one card's data, a name, a message, a number and an int thumbnail, with a getter and
 * setter for each. The empty constructor leaves every field null or zero until setters fill them.
 */
package com.spark.teminiproject.spark;

public class cardDetails {
    private String Name,Msg,Number;
    private String Category;
    private int Thumbnail;
    private String Description;
    public cardDetails(){

    }
    public cardDetails(String name, int thumbnail, String msg,String number){
        this.Name=name;
        this.Thumbnail=thumbnail;
        this.Msg=msg;
        this.Number=number;
    }
    public String getName(){
        return this.Name;
    }
    public int getThumbnail(){
        return this.Thumbnail;
    }
    public String getMsg(){
        return this.Msg;
    }
    public String getNumber(){
        return this.Number;
    }

    public void setName(String name){this.Name=name;}
    public void setThumbnail(int Thumbnail){this.Thumbnail=Thumbnail;}
    public void setMsg(String msg){this.Msg=msg;}
    public void setNumber(String number){this.Number=number;}
}
