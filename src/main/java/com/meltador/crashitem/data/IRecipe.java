package com.meltador.crashitem.data;

//marker interface for recipe types
public interface IRecipe {

}
